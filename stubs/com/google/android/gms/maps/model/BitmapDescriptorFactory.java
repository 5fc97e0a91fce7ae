// Stand-in for Google Play services maps: decodes marker images; a resource that can't be decoded
// fails as it does on a device.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapsInitializer;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        if (MapsInitializer.context == null) {
            throw new NullPointerException("IBitmapDescriptorFactory is not initialized");
        }
        Bitmap bitmap = BitmapFactory.decodeResource(MapsInitializer.context.getResources(), resourceId);
        if (bitmap == null) {
            throw new IllegalArgumentException("Unable to decode image: resource " + resourceId);
        }
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
