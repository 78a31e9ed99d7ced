/*
 * Builds the result buttons that the sample dialogs add in onCreate. Each click handler reads its
 * listener field at click time. A listener set after the button was made still runs, and a null
 * listener means the click only closes the dialog.
 */
package com.renrovan.framework.channel.sample.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

/**
 * The sample dialogs' success, fail and cancel buttons: each closes the dialog, then reports to
 * its listener.
 */
abstract class SimpleDialog extends Dialog {

    private View.OnClickListener mOnSuccessListener;
    private View.OnClickListener mOnFailListener;
    private View.OnClickListener mOnCancelListener;

    SimpleDialog(Activity activity) {
        super(activity);
    }

    Button successButton(String text) {
        return button(text, v -> {
            // The dialog is already dismissed when the listener runs.
            dismiss();
            if (mOnSuccessListener != null) mOnSuccessListener.onClick(v);
        });
    }

    Button failButton(String text) {
        return button(text, v -> {
            dismiss();
            if (mOnFailListener != null) mOnFailListener.onClick(v);
        });
    }

    /**
     * Cancel closes the dialog by cancelling, so an OnCancelListener hears it too.
     */
    Button cancelButton(String text) {
        return button(text, v -> {
            cancel();
            if (mOnCancelListener != null) mOnCancelListener.onClick(v);
        });
    }

    private Button button(String text, View.OnClickListener listener) {
        // Each call makes a new Button on the dialog's context, and the caller must add it to a
        // layout.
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

    /**
     * Because it takes a View.OnClickListener, this overloads Dialog's own setOnCancelListener
     * instead of replacing it.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        mOnCancelListener = listener;
    }
}
