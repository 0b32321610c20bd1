/*
 * Base for the app's fragments. Subclasses supply a layout id and init, and they can read bound
 * view fields from beforeInit onward. Resume, pause and hide changes all go through one private
 * switch. That switch holds two one-shot flags, so it can tell the first show or hide from later
 * ones. One progress dialog at a time is kept in loading.
 */
package com.welnoto.ischool.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welnoto.ischool.R;

import butterknife.ButterKnife;

/**
 * The base of the app's fragments: inflates the layout, binds its views, then runs beforeInit and
 * init. The visibility hooks follow what the user sees: the first time and later times.
 */
public abstract class FragmentBase extends Fragment {
    private ProgressDialog loading;
    /**
     * Both flags live as long as the instance, not the view, so a recreated view does not fire the
     * first-time hooks again.
     */
    private boolean firstVisible = true;
    private boolean firstInvisible = true;

    protected abstract int getContentViewLayoutID();

    protected abstract void init(Bundle savedInstanceState);

    protected void beforeInit() {
    }

    protected void onFirstUserVisible() {
    }

    protected void onUserVisible() {
    }

    protected void onUserInvisible() {
    }

    protected void onFirstUserInVisible() {
    }

    public void updateNewMessageCount(int count) {
    }

    public void updateNewMessageCount() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot means the container only supplies layout params, and the
        // fragment manager adds the view itself.
        return inflater.inflate(getContentViewLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before beforeInit and init so that bound fields are already set when
        // those hooks run.
        ButterKnife.bind(this, view);
        beforeInit();
        init(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are ignored while hidden, because a hidden fragment's visibility
        // changes only through onHiddenChanged.
        if (!isHidden()) {
            visible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            visible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible(!hidden);
    }

    /**
     * Trace: resumed while shown gives onFirstUserVisible; hidden gives onFirstUserInVisible;
     * shown again gives onUserVisible; paused while hidden calls nothing.
     */
    private void visible(boolean visible) {
        if (visible && firstVisible) {
            firstVisible = false;
            onFirstUserVisible();
        } else if (visible) {
            onUserVisible();
        } else if (firstInvisible) {
            firstInvisible = false;
            onFirstUserInVisible();
        } else {
            onUserInvisible();
        }
    }

    public String getResourceString(int resId) {
        return getString(resId);
    }

    public Drawable getResourceDrawable(int resId) {
        return ContextCompat.getDrawable(requireContext(), resId);
    }

    public boolean canUpdateUI() {
        // Returns true only while attached to an activity that is not finishing.
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public void showLoading(Activity activity) {
        // Dismisses any earlier dialog first, so at most one is held in loading.
        stopLoading();
        loading = ProgressDialog.show(activity, null, getString(R.string.loading));
    }

    public void stopLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second stop does nothing.
        loading = null;
    }
}
