/*
 * Shows a GroupNoticeDialog over a WebViewActivity on a blank page and checks that it spans the
 * full window height, that back and a tap outside it leave it open, and that only its knowBtn
 * button dismisses it.
 */
package com.welnoto.ischool.push;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.view.GroupNoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeDialogTest {
    @Test
    public void fillsTheScreenAndOnlyItsButtonClosesIt() {
        WebViewActivity host = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "about:blank")).setup().get();
        GroupNoticeDialog dialog = new GroupNoticeDialog(host);
        dialog.show();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
        dialog.onBackPressed();
        // An ACTION_UP at -50,-50 lies outside the window, the spot where a cancel-on-outside
        // dialog would close.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, -50, 0));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.knowBtn).performClick();
        assertFalse(dialog.isShowing());
    }
}
