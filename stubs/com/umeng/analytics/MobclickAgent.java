// Stands in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), an online usage-statistics
// service that cannot be had here. Its session calls record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
