/*
 * Wraps the platform AlertDialog.Builder in a chainable helper: builder() must come first to
 * create the platform builder, then the setters fill it and show() builds and displays the dialog.
 * Button clicks reach plain View listeners, with the dialog window's decor view given as the
 * clicked view.
 */
package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A message box with a title, a message and up to two buttons; a button closes it after its
 * listener ran.
 */
public class AlertDialog {
    private final Context context;
    private android.app.AlertDialog.Builder builder;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call starts a fresh platform builder, dropping earlier settings; any setter called
     * before it fails because builder is still null.
     */
    public AlertDialog builder() {
        builder = new android.app.AlertDialog.Builder(context);
        return this;
    }

    public AlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        // The dialog interface is cast to Dialog only to find a View to pass; the platform
        // dismisses the dialog after this callback.
        builder.setPositiveButton(text, (dialog, which) -> listener.onClick(((Dialog) dialog).getWindow().getDecorView()));
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        builder.setNegativeButton(text, (dialog, which) -> listener.onClick(((Dialog) dialog).getWindow().getDecorView()));
        return this;
    }

    public void show() {
        builder.show();
    }
}
