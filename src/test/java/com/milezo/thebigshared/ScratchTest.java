package com.milezo.thebigshared;

import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void map() throws Exception {
        MainActivity main = AppStart.startApp();
        shadowOf(main).clickMenuItem(R.id.action_map);
        AppStart.idle();
        MainMapFragment f = (MainMapFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
        GoogleMap g = f.mMapView.getMap();
        System.out.println("size " + f.mMapView.getWidth() + "x" + f.mMapView.getHeight() + " loaded=" + f.mapLoaded + " inPos=" + f.mapInPosition + " cam=" + g.getCameraPosition().target + " z=" + g.getCameraPosition().zoom);
        System.out.println("filtered=" + f.filteredLocations.size() + " ext markers=" + f.map.getMarkers().size() + " displayed=" + f.map.getDisplayedMarkers().size());
        for (Marker m : g.getMarkers()) System.out.println("gms marker " + m.getTitle() + " " + m.getPosition());
        System.out.println("prefs swLat=" + main.getPreferences(0).getFloat("swLat", 0));
        Marker first = null;
        for (Marker m : g.getMarkers()) if (m.getTitle() != null) first = m;
        if (first != null) {
            g.clickMarker(first); AppStart.idle();
            System.out.println("selected " + f.selectedLocation + " callout " + f.calloutView.getVisibility());
            StringBuilder out = new StringBuilder(); AppStart.printTexts(f.calloutView, out); System.out.println(out);
            g.clickMarker(first); AppStart.idle();
            System.out.println("now " + main.getFragmentManager().findFragmentById(R.id.content_frame));
        }
        for (Marker m : g.getMarkers()) if (m.getTitle() == null) { g.clickMarker(m); AppStart.idle(); System.out.println("after cluster z=" + g.getCameraPosition().zoom); break; }
    }
}
