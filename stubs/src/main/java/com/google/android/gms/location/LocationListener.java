// Stand-in for Google Play services' location, which needs its app on the device.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
