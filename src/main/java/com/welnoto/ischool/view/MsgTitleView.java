package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welnoto.ischool.R;

/**
 * The header of the recent messages strip: its title, a tip while there are none, and a link to all.
 */
public class MsgTitleView extends LinearLayout {
    public MsgTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_msg_title, this);
    }

    public void showTips() {
        findViewById(R.id.msg_tips).setVisibility(VISIBLE);
    }

    public void hideTips() {
        findViewById(R.id.msg_tips).setVisibility(GONE);
    }

    public void setIconTextClickListener(OnClickListener listener) {
        findViewById(R.id.msg_more).setOnClickListener(listener);
    }
}
