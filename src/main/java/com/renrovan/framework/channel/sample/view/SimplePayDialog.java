package com.renrovan.framework.channel.sample.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sample payment: the order text and success, fail and cancel buttons. Each button closes the
 * dialog and then reports to its listener.
 */
public class SimplePayDialog extends Dialog {

    private final String mTitle;
    private final String mMessage;
    private View.OnClickListener mOnSuccessListener;
    private View.OnClickListener mOnFailListener;
    private View.OnClickListener mOnCancelListener;

    public SimplePayDialog(Activity activity, String title, String message) {
        super(activity);
        mTitle = title;
        mMessage = message;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitle);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getContext());
        message.setText(mMessage);
        layout.addView(message);
        layout.addView(button("支付成功", v -> {
            dismiss();
            if (mOnSuccessListener != null) mOnSuccessListener.onClick(v);
        }));
        layout.addView(button("支付失败", v -> {
            dismiss();
            if (mOnFailListener != null) mOnFailListener.onClick(v);
        }));
        layout.addView(button("取消", v -> {
            dismiss();
            if (mOnCancelListener != null) mOnCancelListener.onClick(v);
        }));
        setContentView(layout);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void setOnSuccessListener(View.OnClickListener listener) {
        mOnSuccessListener = listener;
    }

    public void setOnFailListener(View.OnClickListener listener) {
        mOnFailListener = listener;
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        mOnCancelListener = listener;
    }
}
