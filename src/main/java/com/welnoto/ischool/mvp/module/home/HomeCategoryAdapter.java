/*
 * Shows each app group as a title over a four-column grid of apps. Setup that doesn't depend on
 * the group happens once per holder in onCreateViewHolder: the grid layout and the optional title
 * icon. Each bind then builds a fresh inner adapter for that group's apps. The adapter keeps the
 * caller's list rather than a copy, so changes to it show only after setData or a notify call.
 */
package com.welnoto.ischool.mvp.module.home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.GlideUtil;

import java.util.Collections;
import java.util.List;

/**
 * Groups of apps: each a title over a grid of apps (four a row). A tapped app opens its url; with
 * an icon given, the title shows it and a tap on it is told to the title icon listener.
 */
public class HomeCategoryAdapter extends RecyclerView.Adapter<BaseRecyclerHolder> {
    public interface TitleIconListener {
        void onClick();
    }

    private final Context context;
    private final String otherIcon;
    /**
     * Starts empty, so getItemCount and getData work before any setData.
     */
    private List<NewMenuModel> data = Collections.emptyList();
    private TitleIconListener titleIconListener;

    public HomeCategoryAdapter(Context context) {
        this(context, null);
    }

    public HomeCategoryAdapter(Context context, String otherIcon) {
        this.context = context;
        this.otherIcon = otherIcon;
    }

    public List<NewMenuModel> getData() {
        return data;
    }

    public void setData(List<NewMenuModel> data) {
        // A null list becomes an empty one, so there are no rows instead of a crash.
        this.data = data == null ? Collections.emptyList() : data;
        notifyDataSetChanged();
    }

    public void setTitleIconListener(TitleIconListener listener) {
        titleIconListener = listener;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = new BaseRecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_home_category, parent, false));
        RecyclerView apps = holder.getView(R.id.category_apps);
        apps.setLayoutManager(new GridLayoutManager(context, 4));
        TextView icon = holder.getView(R.id.category_icon);
        // A null otherIcon hides the icon view. Its text is set either way.
        icon.setVisibility(otherIcon == null ? View.GONE : View.VISIBLE);
        icon.setText(otherIcon);
        // The listener is read at click time, so setTitleIconListener may be called after the rows
        // already exist.
        icon.setOnClickListener(v -> {
            if (titleIconListener != null) {
                titleIconListener.onClick();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        NewMenuModel menu = data.get(position);
        holder.setText(R.id.category_title, menu.title);
        // A new inner adapter on every bind means a recycled row shows only the current group's
        // apps.
        BaseRecyclerAdapter<NewMenuModel.NewMenuItem> apps = new BaseRecyclerAdapter<NewMenuModel.NewMenuItem>(context, menu.list, R.layout.item_home_app) {
            @Override
            public void convert(BaseRecyclerHolder holder, NewMenuModel.NewMenuItem item, int position, boolean isScrolling) {
                GlideUtil.setRawImage(item.icon, holder.getView(R.id.app_icon));
                holder.setText(R.id.app_name, item.title);
                holder.setViewVisible(R.id.app_red, item.showRed ? View.VISIBLE : View.GONE);
            }
        };
        // A tap opens the app's url and passes its title under the key "title". The context must
        // be an Activity, or the cast throws.
        apps.setOnItemClickListener((parent, view, pos) -> SchemeParserManager.showScheme((Activity) context,
                menu.list.get(pos).url, Collections.singletonMap("title", menu.list.get(pos).title)));
        ((RecyclerView) holder.getView(R.id.category_apps)).setAdapter(apps);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
