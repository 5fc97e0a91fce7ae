package com.milezo.thebigshared;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows visit counts, the first and last visit dates, the weekly rate, and the projected
 * completion for the selected year.
 */
public class StatsFragment extends ListFragment {
	
	private static final String path = ApplicationSurrogate.getAppContext()
			.getPackageName() + ".StatsFragment";

	Context context;
	private List<Place> places;
	private List<Place> visitedPlaces;
	private List<Place> savedPlaces;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Tracker t = ApplicationSurrogate.getAppTracker();
		t.setScreenName(path);
		t.send(new HitBuilders.AppViewBuilder().build());

		View rootView = inflater.inflate(R.layout.fragment_stats, container, false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setListAdapter(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		// 2015 is used when no year has been stored.
		int currentYear = preferences.getInt(getString(R.string.settings_value_year), 2015);
		context = this.getActivity();  
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		RuntimeExceptionDao<Place, Integer> placeDao = dbHelper.getPlaceRuntimeExceptionDao();
		
		// get all the places
		places = placeDao.queryForEq("year", currentYear);
		
		// get the visited places
		visitedPlaces = new ArrayList<Place>();
		savedPlaces = new ArrayList<Place>();
		for (Place place : places) {
			if (place.visitedAt != null) {
				visitedPlaces.add(place);
			}
			// save all the "wants to eat" places
			if (place.savedAt != null) {
				savedPlaces.add(place);
			}
		}
		// Sort by eaten date desc
		Collections.sort(visitedPlaces, new PlaceVisitedAtComparator());
        
		// header stuff
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_stats_header, null);
		
		// count of dishes, want to eat dishes, and remaining dishes
		TextView visitedPlacesNumber = (TextView) headerView.findViewById(R.id.visitedPlacesNumber);
		visitedPlacesNumber.setText("" + visitedPlaces.size());
		TextView savedPlacesNumber = (TextView) headerView.findViewById(R.id.savedPlacesNumber);
		savedPlacesNumber.setText("" + savedPlaces.size());
		TextView remainingPlacesNumber = (TextView) headerView.findViewById(R.id.remainingPlacesNumber);
		// Remaining is the total count minus the visited count. Saved places are not subtracted.
		remainingPlacesNumber.setText("" + (places.size() - visitedPlaces.size()));
		
		if (visitedPlaces.size() > 0) {
			// visited places
			// date eaten dishes sorting
			Place firstVisitedPlace = visitedPlaces.get(visitedPlaces.size() - 1);
			Place lastVisitedPlace = visitedPlaces.get(0);

			// some date stuff
			Calendar firstVisitedAtCal = Calendar.getInstance();
			firstVisitedAtCal.setTime(firstVisitedPlace.visitedAt);
			Calendar lastVisitedAtCal = Calendar.getInstance();
			lastVisitedAtCal.setTime(lastVisitedPlace.visitedAt);
			Calendar nowCal = Calendar.getInstance();

			// determine what date to show
			long diff = nowCal.getTimeInMillis() - firstVisitedAtCal.getTimeInMillis();
			// if the date is today, or yesterday, show that
			String firstVisitedText = "";
			// These are whole elapsed 24-hour spans, not calendar days. A visit 30 hours ago
			// counts as 1, so it shows "yesterday".
			if (diff / DateUtils.DAY_IN_MILLIS < 1) {
				firstVisitedText = "today";
			}
			else if (diff / DateUtils.DAY_IN_MILLIS == 1) {
				firstVisitedText = "yesterday";
			}
			// if the date is within the last week, like sunday, or thursday, show that
			else if (diff / DateUtils.DAY_IN_MILLIS < 7) {
				// show the name of the day
				firstVisitedText = firstVisitedAtCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
			}
			// if the date is within the last year show month and day
			else if (diff / DateUtils.DAY_IN_MILLIS < 365) {
				// show abreviated month and date
				SimpleDateFormat sdf = new SimpleDateFormat("LLL d", Locale.getDefault());
				firstVisitedText = sdf.format(firstVisitedAtCal.getTime());
			}
			else {
				// show abreviated month, date, and year
				SimpleDateFormat sdf = new SimpleDateFormat("LLL d, y", Locale.getDefault());
				firstVisitedText = sdf.format(firstVisitedAtCal.getTime());
			}		
			
			TextView firstEatenText = (TextView) headerView.findViewById(R.id.firstEatenText);
			firstEatenText.setText(firstVisitedPlace + ", " + firstVisitedText);
			
			// determine what date to show
			diff = nowCal.getTimeInMillis() - lastVisitedAtCal.getTimeInMillis();
			// if the date is today, or yesterday, show that
			String lastVisitedText = "";
			if (diff / DateUtils.DAY_IN_MILLIS < 1) {
				lastVisitedText = "today";
			}
			else if (diff / DateUtils.DAY_IN_MILLIS == 1) {
				lastVisitedText = "yesterday";
			}
			// if the date is within the last week, like sunday, or thursday, show that
			else if (diff / DateUtils.DAY_IN_MILLIS < 7) {
				// show the name of the day
				lastVisitedText = lastVisitedAtCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
			}
			// if the date is within the last year show month and day
			else if (diff / DateUtils.DAY_IN_MILLIS < 365) {
				// show abreviated month and date
				SimpleDateFormat sdf = new SimpleDateFormat("LLL d", Locale.getDefault());
				lastVisitedText = sdf.format(lastVisitedAtCal.getTime());
			}
			else {
				// show abreviated month, date, and year
				SimpleDateFormat sdf = new SimpleDateFormat("LLL d, y", Locale.getDefault());
				lastVisitedText = sdf.format(lastVisitedAtCal.getTime());
			}
			TextView lastEatenText = (TextView) headerView.findViewById(R.id.lastEatenText);
			lastEatenText.setText(lastVisitedPlace + ", " + lastVisitedText);

			// get the date since you installed the App, I say The Big Eat, but it could be any of them
			long appFirstInstallTime = 0;
			try {
				// The running app's own package. If the lookup fails, the install time stays 0, so
				// the weeks value becomes huge and the rate rounds to 0.
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				appFirstInstallTime = info.firstInstallTime;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// converts the install time to a calendar object, so you can pass it to the completion date and dishes per week functions
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(appFirstInstallTime);
			
			// determine how many week's since you installed the app
			diff = nowCal.getTimeInMillis() - cal.getTimeInMillis();
			// Integer division: 20 visits over 3.9 weeks becomes weeks = 3, giving 6 per week.
			// Anything under one week shows the raw count.
			long weeks = diff / DateUtils.WEEK_IN_MILLIS;
			if (weeks < 1) {
				TextView dishesPerWeek = (TextView) headerView.findViewById(R.id.dishesPerWeekText);
				dishesPerWeek.setText("" + visitedPlaces.size());
			}
			else {
				TextView dishesPerWeek = (TextView) headerView.findViewById(R.id.dishesPerWeekText);
				dishesPerWeek.setText("" + visitedPlaces.size()/weeks);
			}
			
			// completion date
			String completion = LeaderboardUser.completionDate(this.context, cal.getTime(), 100, visitedPlaces.size());
			TextView completionText = (TextView) headerView.findViewById(R.id.completionText);
			completionText.setText(completion);
		}
		
		getListView().addHeaderView(headerView);

		TheListArrayAdapter adapter = new TheListArrayAdapter(this.getActivity(), visitedPlaces, 
				"date");
		
		setListAdapter(adapter);

	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {	
		super.onListItemClick(l, v, position, id);

		// the list shows the visited places below the header
		int index = position - l.getHeaderViewsCount();
		// Clicks on the header, or outside the visited list, are ignored.
		if (index < 0 || index >= visitedPlaces.size()) {
			return;
		}

		// go to the placeDetail with the first Location of the place
		Place place = visitedPlaces.get(index);
		// A roving place has no location, so there is no detail to open, as in The List.
		if (place.locations.size() == 0) {
			return;
		}
		Location location = (Location) place.locations.toArray()[0];	
		
		// open place detail view
		Bundle arguments = new Bundle();
		arguments.putString("location_id", Integer.toString(location.id));

		PlaceDetailFragment placeDetailFragment = new PlaceDetailFragment();
		placeDetailFragment.setArguments(arguments);

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
					   .replace(R.id.content_frame, placeDetailFragment)
					   .addToBackStack("tag")
					   .commit();
		
	}
	
	/**
	 * Orders by visitedAt, latest first. Both places must have a non-null visitedAt.
	 */
	static class PlaceVisitedAtComparator implements Comparator<Place> {
		@Override
		public int compare(Place lhs, Place rhs) {
			// -1 - less than, 1 - greater than, 0 - equal, all inversed for descending order
		    int result = 0;
			if (lhs.visitedAt.after(rhs.visitedAt)) {
				result = -1;
			}
			if (lhs.visitedAt.before(rhs.visitedAt)) {
				result = 1;
			}
			return result;
		}
	}

}
