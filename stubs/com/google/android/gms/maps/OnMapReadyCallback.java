// Stand-in for Google Play services maps' ready callback; android-maps-extensions names it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
