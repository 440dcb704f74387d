// Stand-in for Crashlytics (Fabric), which no registry serves: it logs what it is given to logcat.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics DEFAULT = new Builder().build();

    public final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** The kit that Fabric.with was given, or an enabled one before that. */
    public static Crashlytics getInstance() {
        Crashlytics kit = Fabric.kit;
        return kit != null ? kit : DEFAULT;
    }

    public static void log(String msg) {
        getInstance().core.log(Log.DEBUG, TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        getInstance().core.log(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        getInstance().core.log(Log.ERROR, TAG, Log.getStackTraceString(throwable));
    }

    /**
     * Crashlytics keeps each key for later crash reports, but this stub writes one logcat line per
     * call and keeps nothing, so later reports carry no keys.
     */
    public static void setString(String key, String value) {
        getInstance().core.log(Log.DEBUG, TAG, key + " = " + value);
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public static void setUserName(String name) {
        setString("userName", name);
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
