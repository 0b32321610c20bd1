/*
 * Sends usage data to the Webtrends data collector for the CM school build. initCMAnalytics
 * configures the collector from the Application and sets the app version and name. updateConfig
 * later overwrites the collection settings with values fetched from the server. login records a
 * Logon custom event keyed by the current user's uid. Each function returns at once unless
 * ProjectVersion.isCMHSCHOOL() is true, so other builds never touch the collector singletons these
 * functions share.
 */
package com.welnoto.ischool

import android.app.Application
import com.webtrends.mobile.analytics.WTDataCollector
import com.webtrends.mobile.analytics.WebtrendsConfigurator
import com.webtrends.mobile.analytics.WebtrendsDataCollector
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.model.CMAnalyticsConfig
import com.welnoto.ischool.model.LoginUser
import com.welnoto.ischool.util.ResourceHelper
import java.util.Locale

fun initCMAnalytics(application: Application) {

    if (!ProjectVersion.isCMHSCHOOL()) {
        return
    }
    WebtrendsConfigurator.setApplication(application)
    WebtrendsConfigurator.ConfigureDC(application)
    // The version setting is written only when App.getAppContext() is non-null; the installed
    // versionName gets the APP_android_ prefix, so version 3.2.1 is stored as APP_android_3.2.1.
    App.getAppContext()?.let {

        WTDataCollector.getInstance().setConfigSetting("wt_dc_app_version",
                "APP_android_${it.packageManager.getPackageInfo(it.packageName, 0).versionName}", true)
    }
    // The app name comes from the app_name string resource and is set even when the context check
    // above skipped the version.
    WTDataCollector.getInstance().setConfigSetting("wt_dc_app_name", ResourceHelper.getString(R.string.app_name, true), true)
}
/**
 * 从服务端获取统计配置并更新采集参数
 */
fun updateConfig() {
    if (!ProjectVersion.isCMHSCHOOL()) {
        return
    }

    AppService.getInstance().getCMAnalyticsConfig(object : AsyncCallbackWrapper<ApiDataResult<CMAnalyticsConfig>?>() {
        override fun onComplete(result: ApiDataResult<CMAnalyticsConfig>?) {
            // A null result or any nonzero resultCode leaves the current settings as they were;
            // nothing is retried.
            if (result == null) {
                return
            }
            if (result.resultCode == 0) {
                val config = result.data
                // Each config field is copied to the collector setting of the same name, except
                // the app name, which is re-applied from resources instead of being taken from the
                // server.
                WTDataCollector.getInstance().setConfigSetting("wt_dc_app_category", config.wt_dc_app_category, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_app_name", ResourceHelper.getString(R.string.app_name, true), true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_app_publisher", config.wt_dc_app_publisher, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_battery_min_charge_percent", config.wt_dc_battery_min_charge_percent, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_dcsid", config.wt_dc_dcsid, true)
                // The debug, enabled, rcs_enabled and report_location_enabled flags are
                // lower-cased with the default locale, so a server value of TRUE is stored as
                // true.
                WTDataCollector.getInstance().setConfigSetting("wt_dc_debug", config.wt_dc_debug.toLowerCase(Locale.getDefault()), true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_enabled", config.wt_dc_enabled.toLowerCase(Locale.getDefault()), true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_event_table_size_maximum", config.wt_dc_event_table_size_maximum, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_max_session_millis", config.wt_dc_max_session_millis, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_session_timeout_millis", config.wt_dc_session_timeout_millis, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_timezone", config.wt_dc_timezone, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_collection_url_base", config.wt_dc_collection_url_base, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_send_interval_millis", config.wt_dc_send_interval_millis, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_event_send_maximum", config.wt_dc_event_send_maximum, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_rcs_enabled", config.wt_dc_rcs_enabled.toLowerCase(Locale.getDefault()), true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_rcs_url_base", config.wt_dc_rcs_url_base, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_http_connect_timeout_millis", config.wt_dc_http_connect_timeout_millis, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_auto_send_threshold_percent", config.wt_dc_auto_send_threshold_percent, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_max_events_per_request", config.wt_dc_max_events_per_request, true)
                WTDataCollector.getInstance().setConfigSetting("wt_dc_report_location_enabled", config.wt_dc_report_location_enabled.toLowerCase(Locale.getDefault()), true)

            }
        }
    })
}

fun login(mobile: String?) {
    if (!ProjectVersion.isCMHSCHOOL()) {
        return
    }
    // Any exception, including getCurrentUser() not returning a LoginUser, is swallowed, so login
    // never throws and then sends no event.
    try {
        // WT.mobile becomes an empty string when mobile is null, and WT.appid is one of two fixed
        // values, picked by whether the build is the teacher variant.
        val map = mapOf("WT.uid" to (AppService.getInstance().getCurrentUser() as LoginUser).uid.toString(),
                "WT.mobile" to (mobile ?: ""), "WT.appid" to if (ProjectVersion.isTeacher()) "45101110001" else "45101110002")
        // The uid doubles as the custom visitor id, set before the /Logon event is sent with the
        // whole map.
        WebtrendsDataCollector.getInstance().setCustomVisitorId(map["WT.uid"])
        WebtrendsDataCollector.getInstance().onCustomEvent("/Logon", "Logon", map)
    } catch (e: Exception) {

    }
}
