/*
 * Bridges a web page to native functions. The constructor enables JavaScript and DOM storage and
 * exposes this view to pages as "ischool". execute runs on a bridge thread and posts to the UI
 * thread, where a new parser calls back into this view's IWebViewContainer methods. Those forward
 * to the container from setWebViewContainer, or answer 500 "no container" when none is set; close
 * falls back to finishing the activity.
 */
package com.welnoto.ischool.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.scheme.FunctionResult;
import com.welnoto.ischool.scheme.ISchoolParser;
import com.welnoto.ischool.scheme.IWebViewContainer;

/**
 * The web view of the school's pages. A page runs app functions by calling
 * window.ischool.execute(uri); they go to the container, and their results back to the page's
 * window.ischoolCallback(cmdSeq, result).
 */
public class SchoolWebView extends WebView implements IWebViewContainer {
    private Activity activity;
    private IWebViewContainer container;

    public SchoolWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public SchoolWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this view.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(this, "ischool");
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setWebViewContainer(IWebViewContainer container) {
        this.container = container;
    }

    public void openUrl(String url) {
        loadUrl(url);
    }

    /**
     * Takes the web view out of its parent and frees it.
     */
    public void clean(ViewGroup parent) {
        // The view is detached from its parent before destroy; after clean it must not be used
        // again.
        parent.removeView(this);
        removeAllViews();
        destroy();
    }

    @JavascriptInterface
    public void execute(final String uri) {
        // JavascriptInterface methods are called off the UI thread, while WebView calls such as
        // evaluateJavascript must run on it, hence the post.
        post(() -> {
            ISchoolParser parser = ISchoolParser.Factory.newInstance();
            parser.setFunctionImpl(this);
            // The callback parses the uri again to read its cmdSeq argument, with an empty default
            // when absent. Both cmdSeq and the result are JSON-encoded so they enter the script as
            // literals. The leading window.ischoolCallback && guard skips the call on pages that
            // lack the function.
            parser.execute(uri, result -> evaluateJavascript("window.ischoolCallback && ischoolCallback("
                    + JsonMappingManager.toJson(parser.parse(uri).commandArgs.getArg("cmdSeq", "")) + ","
                    + JsonMappingManager.toJson(result) + ")", null));
        });
    }

    /**
     * With no container, reports 500 "no container" through the callback, skipping a null
     * callback. It returns whether forwarding may go ahead; every forwarding method below relies
     * on it.
     */
    private boolean hasContainer(IAsyncComplete<FunctionResult> callback) {
        if (container == null && callback != null) {
            callback.onComplete(new FunctionResult(500, "no container"));
        }
        return container != null;
    }

    @Override
    public void setTitleBarVisible(String cmdSeq, Boolean isVisible, IAsyncComplete<FunctionResult> callback) {
        if (hasContainer(callback)) {
            container.setTitleBarVisible(cmdSeq, isVisible, callback);
        }
    }

    @Override
    public void setTitleBarVisibleV2(String cmdSeq, Boolean isVisible, IAsyncComplete<FunctionResult> callback) {
        if (hasContainer(callback)) {
            container.setTitleBarVisibleV2(cmdSeq, isVisible, callback);
        }
    }

    @Override
    public void setTitleBarText(String cmdSeq, String title, IAsyncComplete<FunctionResult> callback) {
        if (hasContainer(callback)) {
            container.setTitleBarText(cmdSeq, title, callback);
        }
    }

    @Override
    public void close(String cmdSeq) {
        if (container != null) {
            container.close(cmdSeq);
        } else if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void playLiveVideo(String cmdSeq, String uri, IAsyncComplete<FunctionResult> callback) {
        if (hasContainer(callback)) {
            container.playLiveVideo(cmdSeq, uri, callback);
        }
    }

    @Override
    public void playVOB(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback) {
        if (hasContainer(callback)) {
            container.playVOB(cmdSeq, url, callback);
        }
    }
}
