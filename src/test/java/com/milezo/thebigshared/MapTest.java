/*
 * Exercises the main map: selecting markers and their callout, and dropping places the filter now
 * excludes. It also covers clustering when zoomed out, saving and restoring the visible bounds in
 * preferences, centring on the device location, and the price-range and thumbs-down filters.
 * Markers are found by title, or counted by visibility, through the two helpers. AppStart.idle
 * runs after each map change so queued UI work settles before the asserts.
 */
package com.milezo.thebigshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Returns the first marker whose title equals the given one, or null when none does, as for a
     * place the filter removed.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Collects only the markers that are visible; the clustering and filter checks count these
     * rather than every marker.
     */
    static java.util.List<Marker> shown(GoogleMap map) {
        java.util.List<Marker> shown = new java.util.ArrayList<Marker>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    @Test
    public void tappingAMarkerShowsItsCalloutAndTappingItAgainOpensTheDetail() throws Exception {
        MainActivity main = AppStart.startApp();
        MainMapFragment fragment = (MainMapFragment) AppStart.open(main, R.id.action_map);
        GoogleMap map = fragment.mMapView.getMap();
        assertEquals(5, map.getMarkers().size());
        // Opening the map stores its bounds, so a south-west latitude of 0 would mean nothing was
        // saved.
        assertTrue(main.getPreferences(0).getFloat("swLat", 0) != 0);

        Marker pie = marker(map, "Apple Pie");
        map.clickMarker(pie);
        AppStart.idle();
        // The first tap on a marker selects it and shows its callout with list number, title,
        // price and open state.
        assertEquals(View.VISIBLE, fragment.calloutView.getVisibility());
        assertEquals("2. Apple Pie", ((TextView) fragment.calloutView.findViewById(R.id.titleLabel)).getText().toString());
        assertTrue(((TextView) fragment.calloutView.findViewById(R.id.openLabel)).getText().toString().matches("\\$ • (open|closed)"));

        // A tap on the map away from any marker hides the callout and clears the selection.
        map.clickMap(new LatLng(41.8, -87.7));
        assertEquals(View.INVISIBLE, fragment.calloutView.getVisibility());
        assertNull(fragment.selectedLocation);

        // Tapping the already selected marker a second time opens its detail.
        map.clickMarker(pie);
        map.clickMarker(pie);
        AppStart.idle();
        PlaceDetailFragment detail = (PlaceDetailFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("2. Apple Pie", ((TextView) detail.getView().findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void backFromADetailWhosePlaceTheFilterNowHidesShowsTheMapWithoutIt() throws Exception {
        MainActivity main = AppStart.startApp();
        // With the remaining-only filter on, a place marked visited is expected to drop out of the
        // map.
        main.getPreferences(0).edit().putBoolean("filterRemaining", true).commit();
        MainMapFragment fragment = (MainMapFragment) AppStart.open(main, R.id.action_map);
        Marker pie = marker(fragment.mMapView.getMap(), "Apple Pie");
        fragment.mMapView.getMap().clickMarker(pie);
        AppStart.idle();
        // Tapping the callout opens the selected place's detail.
        fragment.calloutView.performClick();
        AppStart.idle();
        main.findViewById(R.id.button_mark_as_visited).performClick();
        // Going back after marking Apple Pie visited rebuilds the markers without it, and
        // mapInPosition is set.
        main.getFragmentManager().popBackStackImmediate();
        AppStart.idle();
        GoogleMap map = fragment.mMapView.getMap();
        assertEquals(4, map.getMarkers().size());
        assertNull(marker(map, "Apple Pie"));
        assertTrue(fragment.mapInPosition);
    }

    @Test
    public void zoomedOutMarkersClusterAndTappingAClusterZoomsToItsMarkers() throws Exception {
        MainActivity main = AppStart.startApp();
        MainMapFragment fragment = (MainMapFragment) AppStart.open(main, R.id.action_map);
        GoogleMap map = fragment.mMapView.getMap();
        // At zoom 6 the five places are shown as one untitled cluster marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.88, -87.64), 6));
        AppStart.idle();
        assertEquals(1, shown(map).size());
        Marker cluster = shown(map).get(0);
        assertNull(cluster.getTitle());

        // Tapping the cluster zooms in past level 10 until its five markers show separately,
        // without selecting any location.
        map.clickMarker(cluster);
        AppStart.idle();
        assertTrue(map.getCameraPosition().zoom > 10);
        assertEquals(5, shown(map).size());
        assertNull(fragment.selectedLocation);

        // swLat is stored as a float, so the reopened map's double bounds are compared within
        // 1e-4.
        float savedSouth = main.getPreferences(0).getFloat("swLat", 0);
        MainMapFragment reopened = (MainMapFragment) AppStart.open(main, R.id.action_map);
        assertEquals(savedSouth, reopened.currentBounds.southwest.latitude, 1e-4);
        LatLngBounds visible = reopened.mMapView.getMap().getProjection().getVisibleRegion().latLngBounds;
        // The restored bounds must lie wholly inside what the reopened map shows.
        assertTrue(visible.contains(reopened.currentBounds.southwest) && visible.contains(reopened.currentBounds.northeast));
    }

    @Test
    public void locateCentresOnTheDevicesLocationAndShowOnMapSelectsTheDetailsLocation() throws Exception {
        MainActivity main = AppStart.startApp();
        // Location permission is granted, but no location fix exists yet.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainMapFragment fragment = (MainMapFragment) AppStart.open(main, R.id.action_map);
        GoogleMap map = fragment.mMapView.getMap();
        LatLng before = map.getCameraPosition().target;
        main.findViewById(R.id.locateButton).performClick();
        // Without a known location, the locate button leaves the camera target untouched, hence
        // the check for the same instance.
        assertSame(before, map.getCameraPosition().target);

        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.95);
        here.setLongitude(-87.70);
        // Once the location manager reports a fix, locate moves the camera's centre to it.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        main.findViewById(R.id.locateButton).performClick();
        assertEquals(41.95, map.getCameraPosition().target.latitude, 1e-6);

        // Even with price2 switched off, the detail's map button opens the map with Smoked Brisket
        // selected and its callout shown.
        main.getPreferences(0).edit().putBoolean("price2", false).commit();
        AppStart.open(main, R.id.action_list);
        AppStart.tapListRow(main, 0);
        main.findViewById(R.id.button_map).performClick();
        AppStart.idle();
        MainMapFragment shown = (MainMapFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(shown.selectedLocation);
        assertEquals("Smoked Brisket", shown.selectedLocation.place.title);
        assertEquals(View.VISIBLE, shown.calloutView.getVisibility());
    }

    @Test
    public void theMapShowsPlacesWhosePriceOverlapsTheChosenRangeAndHidesThumbsDown() throws Exception {
        MainActivity main = AppStart.startApp();
        // Place 103, the Tasting Menu, gets rating 2 before the map opens; the thumbs-down filter
        // later expects that marker gone.
        SavedAndStatsTest.mark(main, 103, null, null, 2);
        MainMapFragment fragment = (MainMapFragment) AppStart.open(main, R.id.action_map);
        // With price1, price2 and price4 off, resetFilters reapplies the choices, and only
        // Chocolate Cake's price range overlaps what is left.
        main.getPreferences(0).edit().putBoolean("price1", false).putBoolean("price2", false).putBoolean("price4", false).commit();
        fragment.resetFilters();
        AppStart.idle();
        assertEquals(1, shown(fragment.mMapView.getMap()).size());
        assertEquals("Chocolate Cake", shown(fragment.mMapView.getMap()).get(0).getTitle());

        // With price1 and price4 back on, three places show. The thumbs-down filter removes the
        // Tasting Menu marker outright, so the title lookup returns null.
        main.getPreferences(0).edit().putBoolean("price1", true).putBoolean("price4", true).putBoolean("filterThumbsDown", true).commit();
        fragment.resetFilters();
        AppStart.idle();
        assertEquals(3, shown(fragment.mMapView.getMap()).size());
        assertEquals(null, marker(fragment.mMapView.getMap(), "Tasting Menu"));
    }
}
