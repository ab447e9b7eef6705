/* Stand-in for Flurry analytics (the served version lacks these calls): it records and sends nothing. */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setReportLocation(boolean report) {
    }

    public static void setVersionName(String versionName) {
    }
}
