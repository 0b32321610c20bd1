// Stand-in for DialogX's BottomDialog (the served aar cannot load without the unserved
// DialogXInterface), on android.app.Dialog: a custom layout at the bottom of the resumed activity.
package com.kongzue.dialogx.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.interfaces.OnBindView;

public class BottomDialog extends Dialog {
    private BottomDialog(Context context) {
        super(context);
    }

    public static BottomDialog show(OnBindView<BottomDialog> bindView) {
        BottomDialog dialog = new BottomDialog(DialogX.getTopActivity());
        View view = LayoutInflater.from(dialog.getContext()).inflate(bindView.getLayoutResId(), null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindView.onBind(dialog, view);
        dialog.show();
        return dialog;
    }

    /** false lets touches outside the dialog through to the screen and keeps it open on them. */
    public BottomDialog setAllowInterceptTouch(boolean allow) {
        setCanceledOnTouchOutside(allow);
        getWindow().setFlags(allow ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        return this;
    }
}
