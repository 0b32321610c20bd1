/*
 * Shows a blocking full-screen consent dialog with links to the statement and agreement web pages.
 * Declining dismisses it and calls the activity's exitProgram. Agreeing saves the app config and,
 * if a user is logged in, stores the accepted privacy version in both the user and app configs.
 * The body text is assembled as Ubb markup, then parsed into rich text.
 */
package com.welnoto.ischool.view

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.ubb.Ubb
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.Tools
import com.welnoto.ischool.util.richtext.RichTextMovementMethod
import org.jetbrains.anko.matchParent

class PrivacyDialog(val activity: ActivityBase) : Dialog(activity, R.style.transparentFrameWindowStyle){
    init {
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_privacy_dialog)

        findViewById<TextView>(R.id.privacy_title).text = ResourceHelper.getString(R.string.privacy_title, false)

        val contentBuilder = StringBuilder()
        contentBuilder.append(ResourceHelper.getString(R.string.privacy_content_prefix, false))
        // Each link is wrapped in uri tags, with the page URL as the tag value and a string
        // resource as the visible text. A comma separates the two links.
        contentBuilder.append("[uri=${Tools.getWebViewUrl("/deploy/html/statement")}]${ResourceHelper.getString(R.string.privacy_content_link, true)}[/uri]")
        contentBuilder.append(",")
        contentBuilder.append("[uri=${Tools.getWebViewUrl("/deploy/html/agreement")}]${ResourceHelper.getString(R.string.user_content_link, false)}[/uri]")
        contentBuilder.append(ResourceHelper.getString(R.string.privacy_content_suffix, false))
        val content = contentBuilder.toString()
        // The movement method is set so taps on links in the parsed content are handled.
        findViewById<TextView>(R.id.privacy_content).movementMethod = RichTextMovementMethod.getInstance()
        findViewById<TextView>(R.id.privacy_content).text = Ubb.fromUbb(content, true, Integer.MAX_VALUE, R.color.main_color)

        findViewById<Button>(R.id.disagree).setOnClickListener {
            this.dismiss()
            activity.exitProgram(true)
        }

        findViewById<Button>(R.id.agree).setOnClickListener {
            // This save runs even when no current user exists.
            AppConfig.getInstance().save()

            val userConfig = UserConfig.getCurrentUserInstance()
            // The network privacy version is copied into the user's device version. That value is
            // then copied into the app config, so both configs record the version just accepted.
            if(userConfig != null) {
                userConfig.devicePrivacyVersion = userConfig.networkPrivacyVersion
                userConfig.save()

                val appconfig = AppConfig.getInstance()
                appconfig.privacyVersion = userConfig.devicePrivacyVersion
                appconfig.save()
            }

            this.dismiss()
        }

        window?.let {
            it.getAttributes().width = matchParent
            it.getAttributes().height = matchParent
            onWindowAttributesChanged(it.getAttributes())
        }
    }
}
