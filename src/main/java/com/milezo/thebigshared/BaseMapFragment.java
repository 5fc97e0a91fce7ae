package com.milezo.thebigshared;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses get a clustered map of the filtered locations, a single-selection callout and a saved
 * camera position kept in the activity preferences.
 */
public abstract class BaseMapFragment extends Fragment implements View.OnClickListener {

	/**
	 * Evaluated at class load, so the static application context must be set first.
	 */
	private static final String path = ApplicationSurrogate.getAppContext().getPackageName() + ".BaseMapFragment";
	
	protected MapView mMapView;
	protected GoogleMap map;
	protected boolean mapInPosition;
	protected boolean mapLoaded;
	protected Location selectedLocation;
	protected Marker selectedMarker;
	protected HashSet<Location> allLocations;
	protected HashSet<Location> filteredLocations;
	protected View calloutView;
	protected ArrayList<Marker> markers;
	protected LatLngBounds currentBounds;
	protected int savedLocationId = 0;
	protected SharedPreferences preferences;
	protected static final double CLUSTER_SIZE = 90.0; 
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Get tracker.
		Tracker t = ApplicationSurrogate.getAppTracker();
		t.setScreenName(path);
		t.send(new HitBuilders.AppViewBuilder().build());
		
		Context context = getActivity();
		
		// Get preferences.
		preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		
		// Get database.
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		
		// Get location data.
		RuntimeExceptionDao<Location, Integer> locationDao = dbHelper.getLocationRuntimeExceptionDao();
		// Every location is loaded once per view creation; later refiltering works on this
		// in-memory copy only.
		List<Location> locations = locationDao.queryForAll();
		
		// Initialize location hash sets.
		allLocations = new HashSet<Location>();
		allLocations.addAll(locations);
		filteredLocations = new HashSet<Location>();
		// Needs preferences assigned above, since the filter settings are read from them.
		filterLocations();
		
		// Update/initialize map state.
		mapLoaded = false;
		mapInPosition = false;
		
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_map, container, false);
		
		// Assign UI elements to the current context.
		mMapView = (MapView) rootView.findViewById(R.id.mapView);
		// The MapView needs its lifecycle calls forwarded; onCreate must come before the map is
		// fetched or used.
		mMapView.onCreate(savedInstanceState);
		
		// Initialize Google Maps.
		mMapView.onResume();
        MapsInitializer.initialize (getActivity());
    
        // This map's bounds:
     	double swLat = preferences.getFloat(getString(R.string.settings_value_swLat), 0);
     	// A stored south-west latitude of exactly 0 reads as "nothing saved", so bounds whose
     	// south-west corner sits on the equator are never restored.
     	if (swLat != 0) {
     		double swLng = preferences.getFloat(getString(R.string.settings_value_swLng), 0);
     		double neLat = preferences.getFloat(getString(R.string.settings_value_neLat), 0);
     		double neLng = preferences.getFloat(getString(R.string.settings_value_neLng), 0);
     		currentBounds = new LatLngBounds(new LatLng(swLat, swLng), new LatLng(neLat, neLng));
     	}

		// addMarkers inside setUpMap fills currentBounds from the markers when no saved bounds
		// were loaded here.
		map = mMapView.getExtendedMap();
		
		setUpMap();
		
		return rootView;
	}
	
	
	// When view is created, enable the filter in the activity.
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		((MainActivity) getActivity()).setFilterEnabled(true);
	}
	
	

	@Override public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		mMapView.onDestroy();
	}

	@Override public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}
	
	
	/**
	 * Listener order matters less than the flags: mapLoaded and mapInPosition gate selection and
	 * position saving.
	 */
	protected void setUpMap() {

		// Customize map click handling.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng position) {
				selectMarker(null);
			}

		});
		
		// Customize clustering.
		ClusteringSettings clusteringSettings = new ClusteringSettings();
		clusteringSettings.addMarkersDynamically(true);
		clusteringSettings.enabled(true);
		clusteringSettings.clusterOptionsProvider(new BigEatClusterOptionsProvider(getResources()));
		clusteringSettings.clusterSize(CLUSTER_SIZE);
		map.setClustering(clusteringSettings);
		
		// Show marker info windows when tapped.
		map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());

		// Show user's location.
		map.setMyLocationEnabled(true);

		// Add place markers to map.
		addMarkers(map);

		// Show map data popup on marker selection, and hide when deselected.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The callout reuses the list row layout and sits hidden over the map until a marker is
		// selected.
		calloutView = inflater.inflate(R.layout.table_row_the_list, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		calloutView.setLayoutParams(params);
		calloutView.setBackgroundColor(Color.WHITE);
		mMapView.addView(calloutView);
		calloutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoPlaceDetail();
			}
			
		});
		
		calloutView.setVisibility(View.INVISIBLE);
		
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// A cluster tap zooms to fit its members instead of selecting; returning true
				// stops the default marker handling.
				if (marker.isCluster()) {
					List<Marker> markers = marker.getMarkers();
					LatLngBounds.Builder builder = LatLngBounds.builder();
					for (Marker m : markers) {
						builder.include(m.getPosition());
					}
					LatLngBounds bounds = builder.build();
					map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.map_padding)));
				}
				else {
					selectMarker(marker);
				}
				return true;
			}
		});
		
		// Tapping a cluster info window zooms into the cluster.
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				if (marker.isCluster()) {
					List<Marker> markers = marker.getMarkers();
					LatLngBounds.Builder builder = LatLngBounds.builder();
					for (Marker m : markers) {
						builder.include(m.getPosition());
					}
					LatLngBounds bounds = builder.build();
					map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.map_padding)));
				}
			}
		});
		
		// Move to the saved map bounds when the map first loads.
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				
				// currentBounds is either the saved region or the bounds of all filtered markers;
				// it is applied only once, on the first load.
				if (currentBounds != null) map.moveCamera(CameraUpdateFactory.newLatLngBounds(currentBounds, getResources().getDimensionPixelSize(R.dimen.map_padding)));
				
				mapLoaded = true;
			}
			
		});
		
		// Remember the user's map position.
		// Clear the marker selection when map position is changed manually (or when marker is selected programmatically).
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				
				LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
				
				if (mapLoaded) {
					
					// Until mapInPosition is true, the camera is still being steered to the saved
					// location and deselection is skipped.
					if (mapInPosition) {
						// When map position is changed, deselect map marker.
						if (selectedMarker != null && (!bounds.contains(selectedMarker.getPosition()) || !map.getDisplayedMarkers().contains(selectedMarker))) {
							selectMarker(null);
						}
					}
					else {
						Marker newMarker = null;
						
						// With no location remembered from the detail view, the current position
						// is accepted at once.
						if (savedLocationId <= 0) {
							mapInPosition = true;
						}
						else {
							for (Marker marker : map.getMarkers()) {
								Location location = marker.getData();
								if (location != null) {
									if (location.id == savedLocationId) {
										newMarker = marker;
									}
								}
							}
							
							// If the saved location's marker is hidden inside a cluster or off
							// screen, the camera zooms until it is unclustered; the next camera
							// change re-checks and selects it. With no marker for it (the filter
							// now hides it), the current position is accepted.
							if (newMarker == null || (map.getDisplayedMarkers().contains(newMarker) && bounds.contains(newMarker.getPosition()))) {
								selectMarker(newMarker);
								mapInPosition = true;
							}
							else {
								map.moveCamera(CameraUpdateFactory.newLatLngZoom(newMarker.getPosition(), map.getMinZoomLevelNotClustered(newMarker)));
							}
						}
					}
				}
				
				// Whenever the map is in the desired location and it's able to be saved, save the map's current position.
				if (mapLoaded && mapInPosition) {
					
					// Save the new map position.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putFloat(getString(R.string.settings_value_swLat), (float) bounds.southwest.latitude);
					editor.putFloat(getString(R.string.settings_value_swLng), (float) bounds.southwest.longitude);
					editor.putFloat(getString(R.string.settings_value_neLat), (float) bounds.northeast.latitude);
					editor.putFloat(getString(R.string.settings_value_neLng), (float) bounds.northeast.longitude);
					editor.commit();
				}
				
			} 
		});
	}
	
	public void resetFilters() {
		
		// Re-filter locations.
		filterLocations();
		
		// If the selected location still passes the filter, keep a reference to it for re-selection later.
		Location stashedLocation = null;
		// The check runs after refiltering, so the selection is kept only if it still passes the
		// new settings.
		if (filteredLocations.contains(selectedLocation)) {
			stashedLocation = selectedLocation;
		}
		
		// Clear selected location.
		selectMarker(null);
		
		// Refresh map.
		addMarkers(map);
		
		// If selected location should still be visible, re-select it.
		if ( stashedLocation != null ) {
			Marker stashedMarker = null;
			for (Marker marker : map.getMarkers()) {
				Location location = marker.getData();
				// Compared by identity: the marker data objects are the same Location instances
				// stored in the filtered set.
				if (location == stashedLocation ) {
					stashedMarker = marker;
					break;
				}
			}
			if (stashedMarker != null && map.getDisplayedMarkers().contains(stashedMarker)) {
				selectMarker(stashedMarker);
			}
		}
		
	}
	
	// Find locations which pass the current filter settings.
	protected void filterLocations() {
		
		// Remove all previous filtered locations.
		filteredLocations.clear();
		
		// Get current filter settings.
		int currentYear = preferences.getInt(getString(R.string.settings_value_year), 2015);
		boolean showingPrice1 = preferences.getBoolean(getString(R.string.settings_value_price1), true);
		boolean showingPrice2 = preferences.getBoolean(getString(R.string.settings_value_price2), true);
		boolean showingPrice3 = preferences.getBoolean(getString(R.string.settings_value_price3), true);
		boolean showingPrice4 = preferences.getBoolean(getString(R.string.settings_value_price4), true);
		boolean filterOpen = preferences.getBoolean(getString(R.string.settings_value_filter_open), false );
		boolean filterVisited = preferences.getBoolean(getString(R.string.settings_value_filter_visited), false );
		boolean filterRemaining = preferences.getBoolean(getString(R.string.settings_value_filter_remaining), false );
		boolean filterSaved = preferences.getBoolean(getString(R.string.settings_value_filter_saved), false );
		boolean filterThumbsUp = preferences.getBoolean(getString(R.string.settings_value_filter_thumbs_up), false );
		boolean filterThumbsDown = preferences.getBoolean(getString(R.string.settings_value_filter_thumbs_down), false );
		
		// Determine lowest and highest price levels to include.
		int showingLow = 0;
		int showingHigh = 0;
		// The low bound is the cheapest price level switched on and the high bound the dearest;
		// e.g. levels 2 and 4 on gives 2..4, so level 3 is still shown. With none on, both are 0.
		if ( showingPrice1 ) showingLow = 1;
		else if ( showingPrice2 ) showingLow = 2;
		else if ( showingPrice3 ) showingLow = 3;
		else if ( showingPrice4 ) showingLow = 4;
		if ( showingPrice4 ) showingHigh = 4;
		else if ( showingPrice3 ) showingHigh = 3;
		else if ( showingPrice2 ) showingHigh = 2;
		else if ( showingPrice1 ) showingHigh = 1;
		
		// Main filter loop.
		for (Location location : allLocations) {
			
			boolean showingLocation = true;
			
			if (location.place.year != currentYear) showingLocation = false;
			// A place is kept when its price range overlaps the shown range at all.
			if (location.place.priceLow > showingHigh || location.place.priceHigh < showingLow) showingLocation = false;
			if (filterOpen && !location.isOpen()) showingLocation = false;
			if (filterVisited && location.place.visitedAt == null) showingLocation = false;
			if (filterRemaining && location.place.visitedAt != null) showingLocation = false;
			if (filterSaved && location.place.savedAt == null) showingLocation = false;
			if (filterThumbsUp && location.place.rating != getResources().getInteger(R.integer.kRatingThumbsUp) ) showingLocation = false;
			if (filterThumbsDown && location.place.rating == getResources().getInteger(R.integer.kRatingThumbsDown) ) showingLocation = false;
			
			// Add the location to the filtered set.
			if (showingLocation) filteredLocations.add(location);
		}
	}
	
	
	protected void addMarkers(GoogleMap map) {

		// Clearing removes every marker, which invalidates selectedMarker; callers clear the
		// selection first.
		map.clear();
		
		MarkerOptions options = new MarkerOptions();
		LatLngBounds.Builder builder = LatLngBounds.builder();
		
		for (Location location : filteredLocations) {
			
			// The first category picks the icon; the drawable must be named icon_ plus its
			// permalink.
			PlaceCategory category = location.place.placeCategories().get(0);
			int iconId = getResources().getIdentifier("icon_" + category.permalink, "drawable", getActivity().getPackageName());
			
			Marker marker = map.addMarker(options
				.title(location.place.title)
				.position(new LatLng(location.lat, location.lng))
				.icon(BitmapDescriptorFactory.fromResource(iconId))
				.anchor(0.6f, 0.95f)
				.data(location)
					.infoWindowAnchor(0.5f, 0.85f));
			
			builder.include(marker.getPosition());
		}
		
		// If the initial map interval was not set, do it here:
		if (!mapLoaded && currentBounds == null && !filteredLocations.isEmpty()) currentBounds = builder.build();
	}
	

	/**
	 * Passing null clears the selection; tapping the already selected marker opens its detail view
	 * instead.
	 */
	public void selectMarker(Marker marker) {

		// Once the map is ready, handle a repeated tap or clear the previous selection.
		if (mapLoaded && mapInPosition) {
			
			// If user taps currently select marker, go to detail view.
			if (marker == selectedMarker && selectedMarker != null) {
				Location location = marker.getData();
				Bundle bundle = new Bundle();
				bundle.putString("location_id", Integer.toString(location.id));

				Fragment fragment = new PlaceDetailFragment();
				fragment.setArguments(bundle);

				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment)
				.addToBackStack("tag")
				.commit();

			}
			else if (selectedMarker != null) {
				Location location = selectedMarker.getData();
				PlaceCategory category = location.place.placeCategories().get(0);
				int iconId = getResources().getIdentifier("icon_" + category.permalink, "drawable", getActivity().getPackageName());
				selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(iconId));
				selectedMarker.hideInfoWindow();
				selectedLocation = null;
				selectedMarker = null;
				
				calloutView.setVisibility(View.INVISIBLE);
			}
		}
		
		// If this call is also a selection:
		if (marker != null) {
			// Set icon to selection icon.
			Location location = marker.getData();
			PlaceCategory category = location.place.placeCategories().get(0);
			// The selected look uses a drawable with the suffix _select for the same category.
			int iconId = getResources().getIdentifier("icon_" + category.permalink + "_select", "drawable", getActivity().getPackageName());
			marker.setIcon(BitmapDescriptorFactory.fromResource(iconId));
			marker.showInfoWindow();
			
			// Show map labels and info popup.
			
			selectedLocation = marker.getData();
			selectedMarker = marker;
			Place place = selectedLocation.place;
			
			// Default address label (for restaurants which move, like food trucks).
			String address = (selectedLocation == null) ? "Roving - see twitter" : selectedLocation.address1;
			
			// Default status label (for restaurants which move, like food trucks).
			String locationOpen = (selectedLocation == null) ? "times vary" : ((selectedLocation.isOpen() ? "open" : "closed"));
			
			// Look for a place image to display.
			Image image = null;
			if (place.images.size() > 0) {
				// The first entry in iteration order is used; that order is not stable for
				// unordered collections.
				image = (Image) place.images.toArray()[0];
			}
			// If no place image, try using an image from one of its associated locations.
			else {
				for (Location l : place.locations) {
					if (l.images.size() > 0) {
						image = (Image) l.images.toArray()[0];
						break;
					}
				}
			}

			// Set image url or set empty string to fetch placeholder.
			String imageUrl = (image == null) ? "" : image.largeUrl;
	
			// Assign callout UI elements to this context.
			TextView titleLabel = (TextView) calloutView.findViewById(R.id.titleLabel);
			TextView placeNameLabel = (TextView) calloutView.findViewById(R.id.placeNameLabel);
			TextView addressLabel = (TextView) calloutView.findViewById(R.id.addressLabel);
			TextView openLabel = (TextView) calloutView.findViewById(R.id.openLabel);
			ImageView locationImageView = (ImageView) calloutView.findViewById(R.id.locationImageView);
			
			// Add text to UI labels.
			titleLabel.setText(place.position + ". " + place.title);
			placeNameLabel.setText(place.placeName);
			addressLabel.setText(address);
			openLabel.setText(place.price() + " \u2022 " + locationOpen);
			
			// Set placeholder image.
			int placeholderId = getResources().getIdentifier("placeholder_" + category.permalink, "drawable", getActivity().getPackageName());
			UrlImageViewHelper.setUrlDrawable(locationImageView, imageUrl, placeholderId);
					
			// Show the callout.
			calloutView.setVisibility(View.VISIBLE);
		}
	}
	
	public void gotoPlaceDetail() {
		Bundle bundle = new Bundle();
		bundle.putString("location_id", Integer.toString(selectedLocation.id));
		
		Fragment fragment = new PlaceDetailFragment();
		fragment.setArguments(bundle);
		
		// Remembered so the map restores this selection when the fragment's view is recreated on
		// return.
		savedLocationId = selectedLocation.id;

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
			.replace(R.id.content_frame, fragment)
			.addToBackStack("tag")
			.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.locateButton) {
			locateUser(v);
		}
	}
	
	public void locateUser(View sender) {
	}
	
	/**
	 * The same inflated view is reused and relabelled for every marker's info window.
	 */
	class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View contentsView;

		MarkerInfoWindowAdapter() {
			contentsView = getActivity().getLayoutInflater().inflate(R.layout.marker_info_window, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			
			TextView tvTitle = ((TextView) contentsView.findViewById(R.id.title));
			tvTitle.setText(marker.getTitle());

			return contentsView;
		}

		@Override
		public View getInfoWindow(Marker marker) {

			TextView tvTitle = ((TextView) contentsView.findViewById(R.id.title));
			tvTitle.setText(marker.getTitle());

			return contentsView;
		}
	}
	
}
