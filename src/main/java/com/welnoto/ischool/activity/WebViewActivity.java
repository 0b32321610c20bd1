/*
 * Fills the activity_webview layout: the title bar's left button finishes the activity and shows
 * the intent's title, then the web view is given this activity before it opens the intent's url.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.SchoolWebView;

/**
 * A web page: the "url" extra under the "title" extra.
 */
public class WebViewActivity extends ActivityBase {
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_webview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setLeftButtonAsFinish(this);
        String title = getIntent().getStringExtra("title");
        // A missing title extra shows as empty text instead of passing null to setTitle.
        titleView.setTitle(title == null ? "" : title);
        SchoolWebView webView = findViewById(R.id.webview);
        webView.setActivity(this);
        webView.openUrl(getIntent().getStringExtra("url"));
    }
}
