/*
 * Wraps one RecyclerView row and caches its child views by id, so each lookup runs once per holder
 * however often the row is rebound. Setters return the holder for chaining; the avatar setters
 * pass URLs to GlideUtil, and setAttach fills a container with a thumbnail for each attachment,
 * making video thumbnails start playback when tapped.
 */
package com.welnoto.ischool.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.UnitUtil;

/**
 * A row of a BaseRecyclerAdapter, with setters by view id.
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    /**
     * Keyed by view id and kept for the holder's whole life, across rebinds.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseRecyclerHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // in the caller.
        return (V) view;
    }

    public BaseRecyclerHolder setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public BaseRecyclerHolder setTextColor(int id, int color) {
        ((TextView) getView(id)).setTextColor(color);
        return this;
    }

    public BaseRecyclerHolder setViewVisible(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    public BaseRecyclerHolder setViewOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    public BaseRecyclerHolder setViewLongClickListener(int id, View.OnLongClickListener listener) {
        getView(id).setOnLongClickListener(listener);
        return this;
    }

    public BaseRecyclerHolder setViewBackground(int id, Drawable drawable) {
        getView(id).setBackground(drawable);
        return this;
    }

    public BaseRecyclerHolder setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
        return this;
    }

    public BaseRecyclerHolder setAvatarByUrl(int id, String url) {
        // The target type is inferred from GlideUtil.setAvatar's parameter, so a view of another
        // type at id fails with ClassCastException.
        GlideUtil.setAvatar(url, getView(id));
        return this;
    }

    public BaseRecyclerHolder setCircleAvatarByUrl(int id, String url) {
        // Loads through setAvatarByUrl unchanged.
        return setAvatarByUrl(id, url);
    }

    /**
     * Accepts any CharSequence, so styled text with spans can be passed; a plain String picks the
     * String overload, which sets the text the same way.
     */
    public BaseRecyclerHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public BaseRecyclerHolder setMixtureText(int id, String text) {
        // Sets the text as given, through the String overload.
        return setText(id, text);
    }

    /** Makes the links of the text clickable. */
    public BaseRecyclerHolder setTextMovementMethod(int id) {
        ((TextView) getView(id)).setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /** Shows the attachments in the layout; a tap on a video plays it. */
    public BaseRecyclerHolder setAttach(int id, Activity activity, UploadAttachResult[] attaches) {
        // The view at id must be a ViewGroup.
        ViewGroup layout = getView(id);
        // Cleared first because rows are recycled: otherwise thumbnails of an earlier item would
        // stay and the new ones would be appended after them.
        layout.removeAllViews();
        // Each thumbnail is a 96 dp square, converted to pixels for the screen's density.
        int size = UnitUtil.dip2px(96);
        // Thumbnails appear in array order; an empty array leaves the container empty.
        for (UploadAttachResult attach : attaches) {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(image, size, size);
            // Every attachment, image or video, shows the middle-size picture that AttachHelper
            // derives from its url.
            GlideUtil.setRawImage(AttachHelper.getMiddleUrl(attach.url), image);
            // Only videos get a tap handler, which plays the MP4 URL derived from the same url;
            // images do nothing on tap, and a null type counts as not a video.
            if ("video".equals(attach.type)) {
                image.setOnClickListener(v -> IntentUtil.playVideo(activity, AttachHelper.getMp4Url(attach.url)));
            }
        }
        return this;
    }
}
