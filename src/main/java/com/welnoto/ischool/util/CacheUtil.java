/*
 * Holds the splash ad's cached fields in memory, loaded once from the cache SharedPreferences when
 * the singleton is created through getInstance. The setters change only the copy in memory; save
 * writes all five fields together, asynchronously through apply.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnoto.ischool.App;

/**
 * What the app keeps between starts: the splash ad's picture and what it links to.
 */
public class CacheUtil {
    private static CacheUtil instance;
    /**
     * Field initialisers run in order, so prefs is ready before the ad fields read from it;
     * App.getAppContext has to be usable by the first getInstance call.
     */
    private final SharedPreferences prefs = App.getAppContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
    /**
     * When nothing was saved, the strings start empty and the numbers at 0.
     */
    private String adImagePath = prefs.getString("adImagePath", "");
    private long adExpireTs = prefs.getLong("adExpireTs", 0);
    private long adId = prefs.getLong("adId", 0);
    private String adUrl = prefs.getString("adUrl", "");
    private String adTitle = prefs.getString("adTitle", "");

    public static synchronized CacheUtil getInstance() {
        if (instance == null) {
            instance = new CacheUtil();
        }
        return instance;
    }

    /**
     * Call after the setters; values set without a save are lost when the process ends.
     */
    public void save() {
        prefs.edit().putString("adImagePath", adImagePath).putLong("adExpireTs", adExpireTs).putLong("adId", adId)
                .putString("adUrl", adUrl).putString("adTitle", adTitle).apply();
    }

    public String getAdImagePath() {
        return adImagePath;
    }

    public void setAdImagePath(String adImagePath) {
        this.adImagePath = adImagePath;
    }

    public long getAdExpireTs() {
        return adExpireTs;
    }

    public void setAdExpireTs(long adExpireTs) {
        this.adExpireTs = adExpireTs;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }
}
