/*
 * Constants holding the app's custom permission names for cloud messages and map access.
 */
package com.alrolor.polifreteandroid;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.alrolor.polifreteandroid.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.alrolor.polifreteandroid.permission.MAPS_RECEIVE";
  }
}
