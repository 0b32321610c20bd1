/*
 * Hosts a web view that loads the resource library page and answers the page's commands through
 * the IWebViewContainer callbacks: toggling the title bar, setting its text, closing back to the
 * host, and playing video. beforeInit loads the ijk player libraries before init wires up the web
 * view, and onDestroy cleans up the web view and the inline player. The inner chrome client shares
 * xCustomView and xCustomViewCallback with the fragment to move the page's fullscreen video into
 * video_fullView and back. Load progress toggles the loading animation, and page titles overwrite
 * the title bar.
 */
package com.welnoto.ischool.mvp.module.andedu_home.resource

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import com.welnoto.ischool.R
import com.welnoto.ischool.common.IAsyncComplete
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.mvp.module.andedu_home.HostController
import com.welnoto.ischool.scheme.FunctionResult
import com.welnoto.ischool.scheme.IWebViewContainer
import com.welnoto.ischool.util.AttachHelper
import com.welnoto.ischool.util.DeployHelper
import com.welnoto.ischool.util.IntentUtil
import com.welnoto.ischool.util.ScreenUtil
import kotlinx.android.synthetic.main.fragment_edu_resource.*
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class ResourceFragment : FragmentBase(), IWebViewContainer {

    /**
     * Holds the fullscreen view the web view handed over. It is non-null only while fullscreen is
     * showing, which is how a second request gets refused.
     */
    private var xCustomView: View? = null
    private var xCustomViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Set by the owner. While it is null, close requests from the page do nothing.
     */
    var hostController: HostController? = null


    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_edu_resource
    }

    override fun onFirstUserVisible() {

    }

    override fun onUserVisible() {
    }

    override fun onUserInvisible() {

    }

    override fun onFirstUserInVisible() {
    }

    override fun beforeInit() {
        super.beforeInit()
        // The ijk native libraries must be loaded before live_video can play, so this runs ahead
        // of init.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
    }

    override fun init(savedInstanceState: Bundle?) {

        statusbar.layoutParams.height = ScreenUtil.getStatusBarHeight(context)
        web_title.setTitle(getString(R.string.edu_resource))

        webview.setActivity(activity)
        webview.openUrl(HOME_URL)
        webview.setWebViewContainer(this)
        // Downloads go to whatever app handles ACTION_VIEW for the URL. The user agent,
        // disposition, MIME type and length are ignored.
        webview.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        webview.setWebChromeClient(MyWebChromeClient())

        activity?.window?.setFormat(PixelFormat.TRANSLUCENT)

    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
        // Timers are resumed here and paused in onPause, so page scripts stop running while the
        // fragment is in the background.
        webview.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        webview.onPause()
        webview.pauseTimers()
    }

    override fun onDestroy() {
        if (webview != null)
            webview.clean(webview_layout)
        if (live_video != null) {
            live_video.stopPlayback()
            live_video.release(true)
        }
        // Closes the profiling session opened in beforeInit.
        IjkMediaPlayer.native_profileEnd()
        super.onDestroy()
    }

    override fun setTitleBarVisible(cmdSeq: String?, isVisible: Boolean?, callback: IAsyncComplete<FunctionResult>?) {
        // Only true shows the bar; null or false hide it.
        web_title.visibility = if (isVisible == true) View.VISIBLE else View.GONE
        // Reports success back to the page as code 0 with an empty message.
        callback?.onComplete(FunctionResult(0, ""))
    }

    override fun setTitleBarVisibleV2(cmdSeq: String?, isVisible: Boolean?, callback: IAsyncComplete<FunctionResult>?) {
        val visible = if (isVisible == true) View.VISIBLE else View.GONE
        // Unlike the first version, this also hides the status bar spacer, so the page can reach
        // the top of the screen.
        statusbar.visibility = visible
        web_title.visibility = visible
        callback?.onComplete(FunctionResult(0, ""))
    }

    override fun setTitleBarText(cmdSeq: String?, title: String?, callback: IAsyncComplete<FunctionResult>?) {
        web_title.setTitle(title)
        callback?.onComplete(FunctionResult(0))
    }

    override fun close(cmdSeq: String?) {
        hostController?.backHome()
    }

    override fun playLiveVideo(cmdSeq: String?, uri: String?, callback: IAsyncComplete<FunctionResult>?) {
        live_video.visibility = View.VISIBLE
        live_video.setVideoURI(Uri.parse(uri))

        val screenWidth = ScreenUtil.getScreenWidth(activity)
        val params = live_video.layoutParams as RelativeLayout.LayoutParams
        // On a 1080-pixel-wide screen the player is 324 wide, 243 high (4:3), with a top margin of
        // 1080/320 = 3, then 3*50+2 = 152, using integer division.
        params.width = (screenWidth * 0.3).toInt()
        params.height = (params.width * 0.75).toInt()
        params.topMargin = screenWidth / 320 * 50 + 2

        live_video.requestFocus()
        live_video.start()

        callback?.onComplete(FunctionResult(0))
    }

    override fun playVOB(cmdSeq: String?, url: String?, callback: IAsyncComplete<FunctionResult>?) {
        // The URL is rewritten by AttachHelper.getMp4Url and then handed to an external player
        // rather than played inline.
        IntentUtil.playVideo(context, AttachHelper.getMp4Url(url))
        callback?.onComplete(FunctionResult(0))
    }

    private inner class MyWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Only a progress value of exactly 100 hides the loading animation.
            if (newProgress == 100) {
                animation_layout.visibility = View.GONE
            } else {
                animation_layout.visibility = View.VISIBLE
            }
        }

        /**
         * 全屏播放视频
         */
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            webview.visibility = View.INVISIBLE
            // While a fullscreen view is already attached, the new one is dismissed at once
            // through its own callback.
            if (xCustomView != null) {
                callback?.onCustomViewHidden()
                return
            }
            video_fullView.addView(view)
            xCustomView = view
            xCustomViewCallback = callback
            video_fullView.visibility = View.VISIBLE
        }

        /**
         * 退出全屏播放视频
         */
        override fun onHideCustomView() {
            // There is nothing to undo unless onShowCustomView stored a view.
            if (xCustomView == null)
                return
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            if (xCustomView != null) {
                xCustomView!!.visibility = View.GONE
            }
            video_fullView.removeView(xCustomView)
            xCustomView = null
            video_fullView.visibility = View.GONE

            // Tells the web view that fullscreen has ended, after the view is detached and the
            // container is hidden.
            xCustomViewCallback?.let {
                it.onCustomViewHidden()
            }
            webview.visibility = View.VISIBLE
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            web_title.setTitle(title)
        }

    }

    companion object {
        /**
         * Built once from the deployment API base plus the fixed resource library path.
         */
        private val HOME_URL = DeployHelper.getAPI() +
                "/webview/webview_login/resourceLibrary/index/resourceLibrary"
    }

}
