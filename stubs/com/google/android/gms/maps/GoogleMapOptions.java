// Stand-in for Google Play services maps' options; android-maps-extensions' MapView names it in a
// constructor.
package com.google.android.gms.maps;

/**
 * Empty here; the real class carries the map's settings.
 */
public final class GoogleMapOptions {
}
