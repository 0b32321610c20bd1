package com.welnoto.ischool.adapter;

/**
 * One step of a permission guide: its picture and text.
 */
public class ChatSettingGuideItem {
    public final int imgResId;
    public final String title;

    public ChatSettingGuideItem(int imgResId, String title) {
        this.imgResId = imgResId;
        this.title = title;
    }
}
