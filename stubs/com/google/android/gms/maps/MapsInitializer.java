// Stand-in for Google Play services maps: keeps the application context that marker images are
// decoded with.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static Context context;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        MapsInitializer.context = context.getApplicationContext();
        return 0;
    }
}
