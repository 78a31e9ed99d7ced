package com.renrovan.framework.channel.sample.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Sample login: a username field and success, fail and cancel buttons. Each button closes the
 * dialog and then reports to its listener; cancel closes it by cancelling, so an
 * OnCancelListener hears it too.
 */
public class SimpleLoginDialog extends Dialog {

    private final EditText mUserName;
    private View.OnClickListener mOnSuccessListener;
    private View.OnClickListener mOnFailListener;
    private View.OnClickListener mOnCancelListener;

    public SimpleLoginDialog(Activity activity) {
        super(activity);
        mUserName = new EditText(activity);
        mUserName.setHint("用户名");
        mUserName.setText("tgs_user");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Tgs 登录");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mUserName);
        layout.addView(button("登录成功", v -> {
            dismiss();
            if (mOnSuccessListener != null) mOnSuccessListener.onClick(v);
        }));
        layout.addView(button("登录失败", v -> {
            dismiss();
            if (mOnFailListener != null) mOnFailListener.onClick(v);
        }));
        layout.addView(button("取消", v -> {
            cancel();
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

    public String getUserName() {
        return mUserName.getText().toString();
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
