/*
 * Pay dialog that keeps the given title and message and applies them in onCreate, above the three
 * result buttons.
 */
package com.renrovan.framework.channel.sample.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sample payment: the order text and success, fail and cancel buttons.
 */
public class SimplePayDialog extends SimpleDialog {

    private final String mTitle;
    private final String mMessage;

    public SimplePayDialog(Activity activity, String title, String message) {
        super(activity);
        mTitle = title;
        mMessage = message;
        // The back key and outside touches do nothing, so only the success, fail and cancel
        // buttons close it; the cancel button calls cancel() itself, which works either way.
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
        layout.addView(successButton("支付成功"));
        layout.addView(failButton("支付失败"));
        layout.addView(cancelButton("取消"));
        setContentView(layout);
    }
}
