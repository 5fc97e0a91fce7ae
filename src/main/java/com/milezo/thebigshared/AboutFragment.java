/*
 * Shows the about screen: each time its view is created it reports a screen view to the shared
 * analytics tracker, inflates the about layout, shows the about string resource as HTML and sets
 * the light.ttf asset font on it.
 */
package com.milezo.thebigshared;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutFragment extends Fragment {
	
	/**
	 * Built when the class first loads, so ApplicationSurrogate's context must be set before then;
	 * it is sent as the analytics screen name.
	 */
	private static final String path = ApplicationSurrogate.getAppContext().getPackageName() + ".AboutFragment";
	
	@Override 
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Get tracker.
		Tracker t = ApplicationSurrogate.getAppTracker();
		t.setScreenName(path);
		t.send(new HitBuilders.AppViewBuilder().build());
		
		Context context = getActivity();
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		
		// Fetch view elements.
		TextView textView = (TextView) rootView.findViewById(R.id.aboutText);
		
		// Set text.
		textView.setText(Html.fromHtml(getString(R.string.about_text)));
		
		// Set font.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "light.ttf");
		textView.setTypeface(font);
		
		return rootView;
	}
	
}
