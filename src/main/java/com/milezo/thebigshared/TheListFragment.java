/*
 * Builds the list screen. When the activity is created it records a screen view, reads the year
 * and sort key from the activity's private preferences, loads that year's places from the database
 * and hands them to TheListArrayAdapter. resetSort reads the sort key again and re-sorts only if
 * it changed, so onActivityCreated must have run first. Clicking a row opens PlaceDetailFragment
 * for the place's first location.
 */
package com.milezo.thebigshared;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class TheListFragment extends ListFragment {

    /**
     * This is worked out once, when the class loads, as the package name followed by
     * ".TheListFragment", and it serves as the analytics screen name.
     */
    private static final String path = ApplicationSurrogate.getAppContext().getPackageName() + ".TheListFragment";
    private List<Place> places;
    private TheListArrayAdapter placeAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Tracker t = ApplicationSurrogate.getAppTracker();
        t.setScreenName(path);
        t.send(new HitBuilders.AppViewBuilder().build());

        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // When nothing has been saved, the year defaults to 2015 and the sort to "number".
        int year = sharedPref.getInt(getString(R.string.settings_value_year), 2015);
        String sort = sharedPref.getString(getString(R.string.settings_value_sort), "number");

        Context context = getActivity();
        DatabaseHelper databaseHelper =  OpenHelperManager.getHelper(context, DatabaseHelper.class);
        RuntimeExceptionDao<Place, Integer> placeDao = databaseHelper.getPlaceRuntimeExceptionDao();
        this.places = placeDao.queryForEq("year", year);
        placeAdapter = new TheListArrayAdapter(getActivity(), places, sort);
        setListAdapter(placeAdapter);

    }

    public void resetSort() {
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        String sort = sharedPref.getString(getString(R.string.settings_value_sort), "number");
        // Comparing first avoids a needless sort and redraw when the setting has not changed.
        if (!placeAdapter.sortType.contentEquals(sort)) {
            placeAdapter.sortType = sort;
            placeAdapter.sort();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The adapter sorted this same list in place, so the position here matches the row on
        // screen.
        Place place = places.get(position);
        // Roving places have no location to show details for
        if (place.locations.size() == 0) {
            return;
        }
        Location loc = (Location) place.locations.toArray()[0];

        PlaceDetailFragment detailFragment = new PlaceDetailFragment();
        Bundle data = new Bundle();
        // The location id is passed as a string under the key "location_id".
        data.putString("location_id", Integer.toString(loc.id));
        detailFragment.setArguments(data);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, detailFragment)
                .addToBackStack("tag")
                .commit();
    }
}
