/*
 * Loads images with Glide into ImageViews; avatars use the mmlogo-sized attachment URL, a circle
 * crop, and the default avatar while loading and on failure.
 */
package com.welnoto.ischool.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.ischool.R;

/**
 * Loads images from the school server into views.
 */
public class GlideUtil {
    public static void setRawImage(String url, ImageView view) {
        Glide.with(view.getContext()).load(url).into(view);
    }

    /**
     * A null or empty url reaches Glide as an empty string through AttachHelper.
     */
    public static void setAvatar(String url, ImageView view) {
        Glide.with(view.getContext()).load(AttachHelper.getMmlogoUrl(url))
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar))
                .into(view);
    }
}
