/*
 * Shows the selected year's places on a map under three filters: visited (visitedAt set), saved
 * (savedAt set) and liked (rating equal to the thumbs-up resource value). onCreateView loads
 * places once, precomputes each filter's locations, enables a toggle button per non-empty filter,
 * then sets up the inherited map. Each toggle flips its button's selected flag and reruns one
 * chain: buildAllLocations unions the selected filters' locations into the inherited allLocations
 * set, filterLocations narrows it, and addMarkers redraws. The buttons' selected flags are the
 * only filter state buildAllLocations reads.
 */
package com.milezo.thebigshared;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.androidmapsextensions.MapView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SavedPlacesFragment extends BaseMapFragment implements View.OnClickListener {
	
	private static final String path = ApplicationSurrogate.getAppContext().getPackageName() + ".SavedPlacesFragment";

	Button visitedButton;
	Button savedButton;
	Button likedButton;
	/**
	 * All places of the selected year; the three lists below are subsets and may overlap, since
	 * one place can be visited, saved and liked.
	 */
	List<Place> allPlaces;
	List<Place> visitedPlaces;
	List<Place> savedPlaces;
	List<Place> likedPlaces;
	/**
	 * Built once in onCreateView so toggling only recombines lists instead of querying again.
	 */
	List<Location> visitedLocations;
	List<Location> savedLocations;
	List<Location> likedLocations;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Get tracker.
        Tracker t = ApplicationSurrogate.getAppTracker();
        t.setScreenName(path);
        t.send(new HitBuilders.AppViewBuilder().build());
		
		// Inflate the layout for this fragment
	    View rootView = inflater.inflate(R.layout.fragment_saved_places, container, false);
	    
	    Context context = getActivity();
	    preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
	    
        // Falls back to 2015 when no year has been stored.
        int currentYear = preferences.getInt(getString(R.string.settings_value_year), 2015);
	    
	    // filter places
	    DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		RuntimeExceptionDao<Place, Integer> placeDao = dbHelper.getPlaceRuntimeExceptionDao();
		// Filters on the column named "year", which must match Place's year field.
		allPlaces = placeDao.queryForEq("year", currentYear);
		allLocations = new HashSet<Location>();
		filteredLocations = new HashSet<Location>();
	    
	    visitedPlaces = new ArrayList<Place>();
	    savedPlaces = new ArrayList<Place>();
	    likedPlaces = new ArrayList<Place>();
	    visitedLocations = new ArrayList<Location>();
	    savedLocations = new ArrayList<Location>();
	    likedLocations = new ArrayList<Location>();
	    // A place in several filters contributes its locations to each matching list.
	    for (Place place : allPlaces) {
	    	if (place.visitedAt != null) {
	    		visitedPlaces.add(place);
	    		for (Location location : place.locations) {
	    			visitedLocations.add(location);
	    		}
	    	}
	    	if (place.savedAt != null) {
	    		savedPlaces.add(place);
	    		for (Location location : place.locations) {
	    			savedLocations.add(location);
	    		}
	    	}
	    	if (place.rating == getResources().getInteger(R.integer.kRatingThumbsUp)) {
	    		likedPlaces.add(place);
	    		for (Location location : place.locations) {
	    			likedLocations.add(location);
	    		}
	    	}
		}
		
		visitedButton = (Button) rootView.findViewById(R.id.visitedButton);
		savedButton = (Button) rootView.findViewById(R.id.savedButton);
		likedButton = (Button) rootView.findViewById(R.id.likedButton);
		
        // A filter with places starts selected and clickable; an empty one is disabled and gets no
        // listener, so it can never be toggled on.
        if (visitedPlaces.size() > 0) {
        	visitedButton.setEnabled(true);
        	visitedButton.setSelected(true);
        	visitedButton.setOnClickListener(this);	
        } else {
        	visitedButton.setEnabled(false);
        }
        if (savedPlaces.size() > 0) {
        	savedButton.setEnabled(true);
        	savedButton.setSelected(true);
        	savedButton.setOnClickListener(this);	
        } else {
        	savedButton.setEnabled(false);
        }
        if (likedPlaces.size() > 0) {
        	likedButton.setEnabled(true);
        	likedButton.setSelected(true);
        	likedButton.setOnClickListener(this);	
        } else {
        	likedButton.setEnabled(false);
        }

        // Must run after the buttons are set up, since buildAllLocations reads their selected
        // state.
        buildAllLocations();
        filterLocations();

        mapLoaded = false;
        mapInPosition = false;
		mMapView = (MapView) rootView.findViewById(R.id.mapView);
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();
		
		MapsInitializer.initialize(getActivity());

		// A stored swLat of exactly 0 means no saved viewport and leaves currentBounds untouched;
		// otherwise the four stored corners rebuild the last bounds.
		double swLat = preferences.getFloat(getString(R.string.settings_value_swLat), 0f);
        double swLng = 0.0;
        double neLat = 0.0;
        double neLng = 0.0;
    	if (swLat != 0.0) {
    		swLng = preferences.getFloat(getString(R.string.settings_value_swLng), 0f);
            neLat = preferences.getFloat(getString(R.string.settings_value_neLat), 0f);
            neLng = preferences.getFloat(getString(R.string.settings_value_neLng), 0f);
            currentBounds = new LatLngBounds(new LatLng(swLat, swLng), new LatLng(neLat, neLng));
    	}
	
		map = mMapView.getExtendedMap();
		setUpMap();
	    
	    return rootView;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.visitedButton) {
			toggleVisited(v);
		} else if (v.getId() == R.id.savedButton) {
			toggleSaved(v);
		} else if (v.getId() == R.id.likedButton) {
			toggleLiked(v);
		} else if (v.getId() == R.id.locateButton) {
			locateUser(v);
		}
	}
	
	/**
	 * Each toggle keeps one order: flip selection, rebuild the union, filter, then redraw markers.
	 */
	public void toggleVisited(View sender) {
		visitedButton.setSelected(!visitedButton.isSelected());
		buildAllLocations();
		filterLocations();
		addMarkers(map);
	}
	
	public void toggleSaved(View sender) {
		savedButton.setSelected(!savedButton.isSelected());
		buildAllLocations();
		filterLocations();
		addMarkers(map);
	}
	
	public void toggleLiked(View sender) {
		likedButton.setSelected(!likedButton.isSelected());
		buildAllLocations();
		filterLocations();
		addMarkers(map);
	}
	
	/**
	 * Empty body, so a locate click does nothing on this screen.
	 */
	@Override
	public void locateUser(View sender) {}
	
	/**
	 * Clears first so a filter switched off drops its locations; with all three off the set stays
	 * empty.
	 */
	public void buildAllLocations() {
		// Collect the locations of every selected filter
    	allLocations.clear();
    	if (visitedButton.isSelected()) {
    		allLocations.addAll(visitedLocations);
    	}
    	if (savedButton.isSelected()) {
    		allLocations.addAll(savedLocations);
    	}
    	if (likedButton.isSelected()) {
    		allLocations.addAll(likedLocations);
    	}
	}
}
