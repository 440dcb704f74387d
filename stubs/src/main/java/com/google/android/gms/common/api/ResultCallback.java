// Stand-in for Google Play services, which needs its app on the device.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
