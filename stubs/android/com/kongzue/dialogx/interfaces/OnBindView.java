// Stand-in for DialogX's OnBindView (the served aar cannot load without the unserved
// DialogXInterface): the layout of a dialog and what is bound to it.
package com.kongzue.dialogx.interfaces;

import android.view.View;

public abstract class OnBindView<D> {
    private final int layoutResId;

    public OnBindView(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public abstract void onBind(D dialog, View v);
}
