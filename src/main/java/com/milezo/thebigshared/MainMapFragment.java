package com.milezo.thebigshared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map of all places, with a button that centres it on the device's location.
 */
public class MainMapFragment extends BaseMapFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The fragment is the click listener, so it must stay a View.OnClickListener.
		rootView.findViewById(R.id.locateButton).setOnClickListener(this);
		return rootView;
	}

	/**
	 * Centres the map on the device's location; with no location known it stays where it is.
	 */
	@Override
	public void locateUser(View sender) {
		// getMyLocation returns null while no location is known or the my-location layer is off.
		android.location.Location myLocation = map.getMyLocation();
		if (myLocation != null) {
			map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
		}
	}
}
