// Stand-in for Fabric, which no registry serves: it makes the given Crashlytics kit the one that
// Crashlytics' static calls report through.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static volatile Crashlytics kit;

    public static void with(Context context, Crashlytics kit) {
        Fabric.kit = kit;
    }
}
