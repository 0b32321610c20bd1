/*
 * Loads each banner picture through GlideUtil.
 */
package com.welnoto.ischool.mvp.module.home

import android.content.Context
import android.widget.ImageView
import com.welnoto.ischool.util.GlideUtil
import com.youth.banner.loader.ImageLoader

/**
 * Loads a banner's picture with Glide.
 */
class BannerGlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView) {
        // Every path must be a String, or the cast throws.
        GlideUtil.setRawImage(path as String, imageView)
    }
}
