// Stand-in for Google Play services, which needs its app on the device: names an API a client asks for.
package com.google.android.gms.common.api;

public final class Api {

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
