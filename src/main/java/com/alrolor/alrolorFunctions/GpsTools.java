package com.alrolor.alrolorFunctions;

import com.alrolor.polifreteandroid.Util;
import com.google.android.gms.maps.model.LatLng;

/**
 * Straight-line distances in km between two points.
 */
public class GpsTools {

    /** Whole km between two points. */
    public static int calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        return (int) Util.GetDistanceKM(new LatLng(lat1, lon1), new LatLng(lat2, lon2));
    }

    /**
     * Km between two points given as text. A point that is not a number is taken as out of
     * reach: Double.MAX_VALUE.
     */
    public static double gps2km(String lat1, String lon1, String lat2, String lon2) {
        try {
            return Util.GetDistanceKM(new LatLng(Double.parseDouble(lat1), Double.parseDouble(lon1)),
                    new LatLng(Double.parseDouble(lat2), Double.parseDouble(lon2)));
        } catch (NumberFormatException | NullPointerException e) {
            return Double.MAX_VALUE;
        }
    }
}
