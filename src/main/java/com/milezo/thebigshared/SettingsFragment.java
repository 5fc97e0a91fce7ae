/*
 * Shows the app version and three list settings: updates, launch and units. Each setting pairs a
 * titles array with a values array in resources; the stored value, or its default, is looked up in
 * the values array and the title at the same index is shown. Tapping a shown title opens a dialog
 * listing the titles, and the chosen index writes the matching value to the activity's preferences
 * and updates the label. Both arrays of a pair must share order and length, because one index
 * serves both.
 */
package com.milezo.thebigshared;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Set in onCreateView and written by each dialog, so it must exist before any dialog opens.
	 */
	SharedPreferences preferences;
	TextView updatesValueTextView;
	TextView launchValueTextView;
	TextView unitsValueTextView;
	/**
	 * Parallel with updatesValues, as are the launch and units pairs: index i of the titles names
	 * index i of the values.
	 */
	String[] updatesTitles;
	String[] updatesValues;
	String[] launchTitles;
	String[] launchValues;
	String[] unitsTitles;
	String[] unitsValues;
	
	private static final String path = ApplicationSurrogate.getAppContext().getPackageName() + ".SettingsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Get tracker.
        Tracker t = ApplicationSurrogate.getAppTracker();
        t.setScreenName(path);
        t.send(new HitBuilders.AppViewBuilder().build());
		
		// Inflate the layout for this fragment
	    View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
	    
	    Context context = getActivity();
	    preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
	    
	    // Builds text such as "v1.2(5)" from versionName and versionCode; if the package lookup
	    // fails the label is just "v".
	    String version =  "v";
	    PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			 version += pInfo.versionName;
		     version += "(" + pInfo.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	   
	    ((TextView) rootView.findViewById(R.id.version)).setText(version);
	    
	    updatesTitles = getResources().getStringArray(R.array.settings_value_updates_titles);
        updatesValues = getResources().getStringArray(R.array.settings_value_updates_values);
        String value = preferences.getString(getString(R.string.settings_value_updates), getString(R.string.settings_value_updates_default));
        // indexOf returns -1 when the value is absent, which would index titles out of bounds, so
        // every stored or default value must appear in updatesValues.
        String title = updatesTitles[Arrays.asList(updatesValues).indexOf(value)];
        updatesValueTextView = (TextView) rootView.findViewById(R.id.updatesValue);
        updatesValueTextView.setText(title);
        updatesValueTextView.setOnClickListener(this);
        
        launchTitles = getResources().getStringArray(R.array.settings_value_launch_titles);
        launchValues = getResources().getStringArray(R.array.settings_value_launch_values);
        value = preferences.getString(getString(R.string.settings_value_launch), getString(R.string.settings_value_launch_default));
        // Same lookup as updates; the stored launch value must appear in launchValues.
        title = launchTitles[Arrays.asList(launchValues).indexOf(value)];
        launchValueTextView = (TextView) rootView.findViewById(R.id.launchValue);
        launchValueTextView.setText(title);
        launchValueTextView.setOnClickListener(this);
        
        unitsTitles = getResources().getStringArray(R.array.settings_value_units_titles);
        unitsValues = getResources().getStringArray(R.array.settings_value_units_values);
        value = preferences.getString(getString(R.string.settings_value_units), getString(R.string.settings_value_units_default));
        title = unitsTitles[Arrays.asList(unitsValues).indexOf(value)];
        unitsValueTextView = (TextView) rootView.findViewById(R.id.unitsValue);
        unitsValueTextView.setText(title);
        unitsValueTextView.setOnClickListener(this);
	    
	    return rootView;
	}
	
	@Override
	public void onClick(View v) {
		// Matches by view identity against the three fields set in onCreateView.
		if (v == updatesValueTextView) {
			showUpdatesDialog();
		} else if (v == launchValueTextView) {
			showLaunchDialog();
		} else if (v == unitsValueTextView) {
			showUnitsDialog();
		}
	}
	
	public void showUpdatesDialog() {
        AlertDialog.Builder updatesDialog = new AlertDialog.Builder(getActivity());
        updatesDialog.setTitle(R.string.settings_updates_label);
        // The dialog lists the same titles resource, so which indexes both updatesTitles and
        // updatesValues.
        updatesDialog.setItems(R.array.settings_value_updates_titles, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
                // Edit preference
            	SharedPreferences.Editor editor = preferences.edit();
                editor.putString(getString(R.string.settings_value_updates), updatesValues[which]);
                updatesValueTextView.setText(updatesTitles[which]);
                // commit writes synchronously; the label is already updated whatever the write
                // returns.
                editor.commit();
             }
        });
        updatesDialog.show();
	}
	
	public void showLaunchDialog() {
        AlertDialog.Builder launchDialog = new AlertDialog.Builder(getActivity());
        launchDialog.setTitle(R.string.settings_launch_label);
        // Same pattern as updates: which indexes both launchTitles and launchValues.
        launchDialog.setItems(R.array.settings_value_launch_titles, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
                // Edit preference
            	SharedPreferences.Editor editor = preferences.edit();
                editor.putString(getString(R.string.settings_value_launch), launchValues[which]);
                launchValueTextView.setText(launchTitles[which]);
                editor.commit();
             }
        });
       launchDialog.show();
	}
	
	public void showUnitsDialog() {
        AlertDialog.Builder unitsDialog = new AlertDialog.Builder(getActivity());
        unitsDialog.setTitle(R.string.settings_units_label);
        // Same pattern as updates: which indexes both unitsTitles and unitsValues.
        unitsDialog.setItems(R.array.settings_value_units_titles, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
                // Edit preference
            	SharedPreferences.Editor editor = preferences.edit();
                editor.putString(getString(R.string.settings_value_units), unitsValues[which]);
                unitsValueTextView.setText(unitsTitles[which]);
                editor.commit();
             }
        });
        unitsDialog.show();
	}
}
