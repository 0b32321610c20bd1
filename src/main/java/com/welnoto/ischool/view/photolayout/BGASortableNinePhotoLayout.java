/*
 * Fills a three-column grid with one centre-cropped image per path, each a 96dp square loaded
 * through GlideUtil. setData clears the grid first, so each call replaces the previous photos, and
 * an empty list leaves the grid empty.
 */
package com.welnoto.ischool.view.photolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.UnitUtil;

import java.util.List;

/**
 * The chosen photos, three to a row.
 */
public class BGASortableNinePhotoLayout extends GridLayout {
    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
    }

    /** Shows the photos of these files. */
    public void setData(List<String> paths) {
        removeAllViews();
        // Converted once per call; each cell uses the same pixel count for width and height.
        int size = UnitUtil.dip2px(96);
        for (String path : paths) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, size, size);
            GlideUtil.setRawImage(path, image);
        }
    }
}
