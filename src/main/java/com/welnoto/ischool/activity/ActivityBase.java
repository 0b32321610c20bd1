/*
 * Base for the app's screens. onCreate may make the status bar translucent, sets the subclass's
 * layout, binds ButterKnife views, then calls beforeInit and init in that order, so both can use
 * bound fields. It also keeps at most one progress dialog, offers a warning dialog whose OK button
 * calls clickOK, and times a double back press to exit.
 */
package com.welnoto.ischool.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;

import butterknife.ButterKnife;

/**
 * The base of the app's screens: sets the layout, binds its views, then runs beforeInit and init.
 */
public abstract class ActivityBase extends AppCompatActivity {
    /**
     * At most one loading dialog is referenced; showLoading dismisses any earlier one before
     * creating the next.
     */
    private ProgressDialog loading;
    /**
     * Time of the last back press that did not exit. It is 0 until then, so the first press is far
     * more than two seconds later and only shows the hint.
     */
    private long lastBackTime;

    protected abstract int getContentViewLayoutID();

    protected abstract void init(Bundle savedInstanceState);

    protected void beforeInit() {
    }

    protected boolean translucentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses return true from translucentStatusBar to get this flag; it is added before
        // the layout is set.
        if (translucentStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getContentViewLayoutID());
        // Binding needs the inflated layout, so it follows setContentView; init runs after it, so
        // @BindView fields are already filled there.
        ButterKnife.bind(this);
        beforeInit();
        init(savedInstanceState);
    }

    public String getResourceString(int resId) {
        return getString(resId);
    }

    public int getResourceColor(int resId) {
        return ContextCompat.getColor(this, resId);
    }

    public Drawable getResourceDrawable(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    /**
     * Async callbacks can check this before touching the views of a screen that is finishing or
     * destroyed.
     */
    public boolean canUpdateUI() {
        return !isFinishing() && !isDestroyed();
    }

    public void showLoading(Context context) {
        // Dismissing first keeps a second call from leaving an earlier dialog on screen with no
        // reference to close it.
        stopLoading();
        loading = ProgressDialog.show(context, null, getString(R.string.loading));
    }

    public void stopLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }

    /**
     * A warning with one OK button, which runs clickOK.
     */
    public void showWarningDialogBase(String msg) {
        new AlertDialog(this).builder().setTitle(getString(R.string.prompt)).setMsg(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.ok), v -> clickOK()).show();
    }

    protected void clickOK() {
    }

    /**
     * Leaves the app: at once, or on the second back press within two seconds.
     */
    public void exitProgram(boolean immediately) {
        long now = System.currentTimeMillis();
        // Example: presses at 10,000 ms and 11,500 ms differ by 1,500, under 2000, so the second
        // one finishes every activity in the task. A press at 12,500 ms after one at 10,000 ms
        // only records the new time and shows the hint again.
        if (immediately || now - lastBackTime < 2000) {
            finishAffinity();
        } else {
            lastBackTime = now;
            ToastyUtil.showInfo(getString(R.string.exit_again));
        }
    }

    public void exitProgram() {
        exitProgram(false);
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog so it is not left attached to the window of a destroyed
        // screen.
        stopLoading();
        super.onDestroy();
    }
}
