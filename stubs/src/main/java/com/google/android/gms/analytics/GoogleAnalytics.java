// Stand-in for Google Analytics, which no registry serves at a usable version: its trackers log
// the hits they are given to logcat.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId, logger);
    }

    public void dispatchLocalHits() {
        Log.v("GoogleAnalytics", "dispatchLocalHits()");
    }
}
