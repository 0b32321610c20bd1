// Stand-in for umeng's MobclickAgent (not served): analytics, so it records nothing.
package com.umeng.analytics;

public class MobclickAgent {
    public static void onProfileSignOff() {
    }
}
