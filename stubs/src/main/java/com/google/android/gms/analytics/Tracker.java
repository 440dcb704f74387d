// Stand-in for a Google Analytics tracker: it logs each hit with the current screen name.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final String propertyId;
    private final Logger logger;
    private String screenName;

    Tracker(String propertyId, Logger logger) {
        this.propertyId = propertyId;
        this.logger = logger;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        logger.log(0, propertyId + " [" + screenName + "] " + hit);
    }
}
