// Stand-in for Google Analytics' logger: hits at or above its level go to logcat.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    private int logLevel;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    void log(int level, String msg) {
        if (level >= logLevel) {
            Log.i("GoogleAnalytics", msg);
        }
    }
}
