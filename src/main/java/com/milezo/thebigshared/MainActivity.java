/*
 * Sets up the screens and the filter overlay. onCreate first fills the statics in
 * ApplicationSurrogate, then sets the action-bar logo from the stored year, listens to back-stack
 * changes and, on a fresh start only, shows the screen that the launch preference names. Menu
 * items replace the content frame through showScreen. The filter item opens or closes a
 * FilterFragment in filter_frame, and on close the shown screen re-applies the stored choices.
 * Whether the filter item is enabled is kept in filterEnabled, which setFilterEnabled updates and
 * onPrepareOptionsMenu reads.
 */
package com.milezo.thebigshared;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Hosts every screen in R.id.content_frame and the filter over it; its preferences hold the
 * settings that all screens read.
 */
public class MainActivity extends Activity {

	/**
	 * Set in onCreate, so resetMapFilters and toggleFilter may only run after onCreate.
	 */
	SharedPreferences preferences;
	/**
	 * Starts true; showScreen and the back-stack listener set it for each screen shown.
	 */
	boolean filterEnabled = true;
	/**
	 * The stored year at the moment the filter opened; on close it tells whether The List must be
	 * built anew.
	 */
	int yearWhenFilterOpened;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments read both statics when their classes load, so they are set first.
		ApplicationSurrogate.setAppContext(getApplicationContext());
		ApplicationSurrogate.setAppTracker(GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		preferences = getPreferences(Context.MODE_PRIVATE);
		// 2015 is also the default in toggleFilter, so an unset year reads the same in both
		// places.
		int year = preferences.getInt(getString(R.string.settings_value_year), 2015);
		// Only 2013 and 2014 have their own logos; every other value, the default included, gets
		// the 2015 logo.
		getActionBar().setIcon(year == 2013 ? R.drawable.action_logo_2013 : year == 2014 ? R.drawable.action_logo_2014 : R.drawable.action_logo_2015);

		// Popping the back stack changes the content frame without going through showScreen, so
		// this listener recomputes whether the filter is available for the screen now shown.
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				setFilterEnabled(hasFilter(getFragmentManager().findFragmentById(R.id.content_frame)));
			}
		});

		// On re-creation the fragment manager restores the fragment that was shown, and replacing
		// it here would throw it away.
		if (savedInstanceState == null) {
			// Any launch value other than "map" or "saved" falls back to The List.
			String launch = preferences.getString(getString(R.string.settings_value_launch), getString(R.string.settings_value_launch_default));
			if (launch.equals("map")) {
				showScreen(new MainMapFragment());
			} else if (launch.equals("saved")) {
				showScreen(new SavedPlacesFragment());
			} else {
				showScreen(new TheListFragment());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_filter).setEnabled(filterEnabled);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Handled items return true; unknown ids go to the superclass, and its answer is returned.
		if (id == R.id.action_filter) {
			toggleFilter();
		} else if (id == R.id.action_list) {
			showScreen(new TheListFragment());
		} else if (id == R.id.action_map) {
			showScreen(new MainMapFragment());
		} else if (id == R.id.action_saved) {
			showScreen(new SavedPlacesFragment());
		} else if (id == R.id.action_stats) {
			showScreen(new StatsFragment());
		} else if (id == R.id.action_settings) {
			showScreen(new SettingsFragment());
		} else if (id == R.id.action_about) {
			showScreen(new AboutFragment());
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, so the menu item
	 * follows the new value.
	 */
	public void setFilterEnabled(boolean enabled) {
		filterEnabled = enabled;
		invalidateOptionsMenu();
	}

	/**
	 * Puts the map filter's prices and switches back to their defaults: every price on, every
	 * switch off.
	 */
	public void resetMapFilters() {
		// Removing the keys, rather than writing values, lets each reader's own default apply;
		// commit writes before it returns.
		SharedPreferences.Editor editor = preferences.edit();
		for (int key : new int[] { R.string.settings_value_price1, R.string.settings_value_price2,
				R.string.settings_value_price3, R.string.settings_value_price4,
				R.string.settings_value_filter_open, R.string.settings_value_filter_visited,
				R.string.settings_value_filter_remaining, R.string.settings_value_filter_saved,
				R.string.settings_value_filter_thumbs_up, R.string.settings_value_filter_thumbs_down }) {
			editor.remove(getString(key));
		}
		editor.commit();
	}

	private void showScreen(Fragment fragment) {
		// The transaction is not added to the back stack.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// commit only schedules the replace, so the frame still holds the old fragment; this is
		// why the new fragment is checked directly.
		setFilterEnabled(hasFilter(fragment));
	}

	private static boolean hasFilter(Fragment fragment) {
		// Only The List and the map screens, which are BaseMapFragment subclasses such as
		// MainMapFragment, offer the filter.
		return fragment instanceof TheListFragment || fragment instanceof BaseMapFragment;
	}

	/**
	 * Opens the filter over the content, or closes it and lets the shown screen apply it.
	 */
	private void toggleFilter() {
		View filterFrame = findViewById(R.id.filter_frame);
		String yearKey = getString(R.string.settings_value_year);
		// Any visibility other than VISIBLE counts as closed. Opening records the year and puts in
		// a new FilterFragment.
		if (filterFrame.getVisibility() != View.VISIBLE) {
			yearWhenFilterOpened = preferences.getInt(yearKey, 2015);
			getFragmentManager().beginTransaction().replace(R.id.filter_frame, new FilterFragment()).commit();
			filterFrame.setVisibility(View.VISIBLE);
			return;
		}
		// Map screens re-apply their filters; The List is built anew when the year changed and
		// only re-sorted otherwise. For example, the filter opens at 2015 and 2014 is chosen: 2014
		// != 2015, so a new TheListFragment is shown. Other screens do nothing.
		filterFrame.setVisibility(View.GONE);
		Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment instanceof BaseMapFragment) {
			((BaseMapFragment) fragment).resetFilters();
		} else if (fragment instanceof TheListFragment) {
			// Uses the same 2015 default as the read made when the filter opened.
			if (preferences.getInt(yearKey, 2015) != yearWhenFilterOpened) {
				showScreen(new TheListFragment());
			} else {
				((TheListFragment) fragment).resetSort();
			}
		}
	}
}
