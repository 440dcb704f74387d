/*
 * Places a titled marker on a Google map at the given coordinates and can then animate the camera
 * to that point. The single static method builds the MarkerOptions, adds an icon only when a
 * drawable is supplied, adds the marker to the map, and returns the Marker so the caller can keep
 * or remove it.
 */
package com.alrolor.polifreteandroid;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class AlrolorMaps {
    private static String TAG = "AlrolorMaps";

    public static Marker MarcaNoMapa(GoogleMap mapa, double latitude, double longitude, String titulo, Drawable img, boolean zoom, float zoomSize) {
        Log.v(TAG,"MarcaNoMapa(" + latitude + ", " + longitude + ", " + titulo + ")");

        MarkerOptions markerOpt = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(titulo);

        if (img != null) {
            // Cria o icone do mapa
            BitmapDrawable bd = (BitmapDrawable) img;
            Bitmap b = bd.getBitmap();
            // Integer division truncates each side, so a 201x99 bitmap becomes 50x24; the false
            // flag scales without filtering.
            Bitmap bquartersize = Bitmap.createScaledBitmap(b, b.getWidth()/4, b.getHeight()/4, false);

            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bquartersize);
            markerOpt.icon(bitmapDescriptor);
        } else {
            // Without an image the marker is still added, using the map's default pin.
            Log.e(TAG, "MarcaNoMapa(). img == null");
        }

        Marker marker = mapa.addMarker(markerOpt);

        // zoomSize is read only when zoom is true; otherwise the camera stays where it is.
        if (zoom) {
            mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomSize));
        }

        return marker;
    }
}
