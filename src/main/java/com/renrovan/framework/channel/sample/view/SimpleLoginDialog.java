/*
 * Login dialog whose username field is made in the constructor and placed in onCreate, above the
 * three result buttons.
 */
package com.renrovan.framework.channel.sample.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Sample login: a username field and success, fail and cancel buttons.
 */
public class SimpleLoginDialog extends SimpleDialog {

    private final EditText mUserName;

    public SimpleLoginDialog(Activity activity) {
        super(activity);
        // Built here rather than in onCreate, so getUserName works even before the dialog is first
        // shown.
        mUserName = new EditText(activity);
        mUserName.setHint("用户名");
        // Prefilled, so getUserName returns tgs_user unless the field is edited.
        mUserName.setText("tgs_user");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Tgs 登录");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mUserName);
        layout.addView(successButton("登录成功"));
        layout.addView(failButton("登录失败"));
        layout.addView(cancelButton("取消"));
        setContentView(layout);
    }

    public String getUserName() {
        return mUserName.getText().toString();
    }
}
