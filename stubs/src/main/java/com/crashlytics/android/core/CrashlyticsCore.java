// Stand-in for Crashlytics' core kit, which no registry serves: it writes its reports to logcat
// unless it is disabled.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void log(int priority, String tag, String msg) {
        if (!disabled) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
