/*
 * A settings screen where the user picks a year, price levels, on/off filters and a sort order for
 * places, each stored at once in the activity's private SharedPreferences. onCreateView records an
 * analytics screen view, binds every control to this fragment as its listener, applies one font,
 * and then sets each control's state from the stored values. Each click or switch change writes
 * its preference key and commits it right away. It then redraws only its own group of controls
 * from the preferences, so the stored value is the one source of truth for what appears selected.
 * All view fields are null until onCreateView has run, so the handlers depend on it running first.
 */
package com.milezo.thebigshared;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FilterFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Analytics screen name: the package name plus a suffix. It is computed when the class loads,
     * so the application context must already be available then.
     */
    private static final String path = ApplicationSurrogate.getAppContext().getPackageName() + ".FilterFragment";

    /**
     * Both set in onCreateView. The preferences come from getPreferences, so other code must read
     * this same activity's preferences file to see these filters.
     */
    Context context;
    SharedPreferences preferences;

    /**
     * Control references, compared by identity in onClick and onCheckedChanged to tell which
     * control fired.
     */
    Button year2013Button;
    Button year2014Button;
    Button year2015Button;
    Button price1Button;
    Button price2Button;
    Button price3Button;
    Button price4Button;
    Switch openSwitch;
    Switch visitedSwitch;
    Switch remainingSwitch;
    Switch savedSwitch;
    Switch thumbsUpSwitch;
    Switch thumbsDownSwitch;
    Button sortNumberButton;
    Button sortNameButton;
    Button sortPlaceButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Analytics
        Tracker t = ApplicationSurrogate.getAppTracker();
        // A screen view hit is sent each time the view is created, not only the first time the
        // fragment is shown.
        t.setScreenName(path);
        t.send(new HitBuilders.AppViewBuilder().build());

        context = getActivity();
        preferences = getActivity().getPreferences(Context.MODE_PRIVATE);

        // Create and initialize UI
        View rootView = inflater.inflate(R.layout.fragment_filter, container, false);

        year2013Button = (Button) rootView.findViewById(R.id.filter_button_2013);
        year2014Button = (Button) rootView.findViewById(R.id.filter_button_2014);
        year2015Button = (Button) rootView.findViewById(R.id.filter_button_2015);
        price1Button = (Button) rootView.findViewById(R.id.filter_button_price1);
        price2Button = (Button) rootView.findViewById(R.id.filter_button_price2);
        price3Button = (Button) rootView.findViewById(R.id.filter_button_price3);
        price4Button = (Button) rootView.findViewById(R.id.filter_button_price4);
        openSwitch = (Switch) rootView.findViewById(R.id.filter_switch_open);
        visitedSwitch = (Switch) rootView.findViewById(R.id.filter_switch_visited);
        remainingSwitch = (Switch) rootView.findViewById(R.id.filter_switch_remaining);
        savedSwitch = (Switch) rootView.findViewById(R.id.filter_switch_saved);
        thumbsUpSwitch = (Switch) rootView.findViewById(R.id.filter_switch_thumbs_up);
        thumbsDownSwitch = (Switch) rootView.findViewById(R.id.filter_switch_thumbs_down);
        sortNumberButton = (Button) rootView.findViewById(R.id.filter_button_sort_number);
        sortNameButton = (Button) rootView.findViewById(R.id.filter_button_sort_name);
        sortPlaceButton = (Button) rootView.findViewById(R.id.filter_button_sort_place);

        year2013Button.setOnClickListener(this);
        year2014Button.setOnClickListener(this);
        year2015Button.setOnClickListener(this);
        price1Button.setOnClickListener(this);
        price2Button.setOnClickListener(this);
        price3Button.setOnClickListener(this);
        price4Button.setOnClickListener(this);
        openSwitch.setOnCheckedChangeListener(this);
        visitedSwitch.setOnCheckedChangeListener(this);
        remainingSwitch.setOnCheckedChangeListener(this);
        savedSwitch.setOnCheckedChangeListener(this);
        thumbsUpSwitch.setOnCheckedChangeListener(this);
        thumbsDownSwitch.setOnCheckedChangeListener(this);
        sortNumberButton.setOnClickListener(this);
        sortNameButton.setOnClickListener(this);
        sortPlaceButton.setOnClickListener(this);

        // The font is loaded from the assets folder on every view creation and applied to headers,
        // labels and buttons alike.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "light.ttf");
        ((TextView) rootView.findViewById(R.id.filter_years_header)).setTypeface(font);
        year2013Button.setTypeface(font);
        year2014Button.setTypeface(font);
        year2015Button.setTypeface(font);
        ((TextView) rootView.findViewById(R.id.filter_prices_header)).setTypeface(font);
        price1Button.setTypeface(font);
        price2Button.setTypeface(font);
        price3Button.setTypeface(font);
        price4Button.setTypeface(font);
        ((TextView) rootView.findViewById(R.id.filter_only_show_header)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.filter_label_open)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.filter_label_visited)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.filter_label_remaining)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.filter_label_saved)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.filter_label_thumbs_up)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.filter_dont_show_header)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.filter_label_thumbs_down)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.filter_sort_header)).setTypeface(font);
        sortNumberButton.setTypeface(font);
        sortNameButton.setTypeface(font);
        sortPlaceButton.setTypeface(font);

        // Set buttons state
        setYearButtonsSelected();
        setPriceButtonsSelected();
        setSwitchesSelected();
        setSortButtonsSelected();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // A view that matches none of these buttons is ignored.
        if (v == year2013Button) {
            filterYear(2013);
        } else if (v == year2014Button) {
            filterYear(2014);
        } else if (v == year2015Button) {
            filterYear(2015);
        } else if (v == price1Button) {
            filterPrices(1);
        } else if (v == price2Button) {
            filterPrices(2);
        } else if (v == price3Button) {
            filterPrices(3);
        } else if (v == price4Button) {
            filterPrices(4);
        } else if (v == sortNumberButton) {
            sortPlaces("number");
        } else if (v == sortNameButton) {
            sortPlaces("name");
        } else if (v == sortPlaceButton) {
            sortPlaces("place");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch change gets its own editor and a synchronous commit, so the value is saved
        // before the handler returns.
        SharedPreferences.Editor editor = preferences.edit();
        if (buttonView == openSwitch) {
            editor.putBoolean(getString(R.string.settings_value_filter_open), isChecked);
        } else if (buttonView == visitedSwitch) {
            editor.putBoolean(getString(R.string.settings_value_filter_visited), isChecked);
            if (isChecked) {
                // Visited and remaining exclude each other. Unchecking the other switch re-enters
                // this method, which stores false for it and commits before this call commits its
                // own key.
                remainingSwitch.setChecked(false);
            }
        } else if (buttonView == remainingSwitch) {
            editor.putBoolean(getString(R.string.settings_value_filter_remaining), isChecked);
            if (isChecked) {
                visitedSwitch.setChecked(false);
            }
        } else if (buttonView == savedSwitch) {
            editor.putBoolean(getString(R.string.settings_value_filter_saved), isChecked);
        } else if (buttonView == thumbsUpSwitch) {
            editor.putBoolean(getString(R.string.settings_value_filter_thumbs_up), isChecked);
        } else if (buttonView == thumbsDownSwitch) {
            editor.putBoolean(getString(R.string.settings_value_filter_thumbs_down), isChecked);
        }

        editor.commit();
    }

    /**
     * Stores the chosen year, swaps the action bar logo to match it and reselects the year
     * buttons.
     */
    public void filterYear(int yearToFilter) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(getString(R.string.settings_value_year), yearToFilter);
        editor.commit();

        ActionBar actionBar = getActivity().getActionBar();
        int actionBarIcon = 0;
        // Any year other than 2013 or 2014 falls to the 2015 logo. This matches the 2015 default
        // used in setYearButtonsSelected.
        if (yearToFilter == 2013) {
            actionBarIcon = R.drawable.action_logo_2013;
        } else if (yearToFilter == 2014) {
            actionBarIcon = R.drawable.action_logo_2014;
        } else {
            actionBarIcon = R.drawable.action_logo_2015;
        }
        actionBar.setIcon(actionBarIcon);

        setYearButtonsSelected();
    }

    /**
     * Toggles one price level with two special rules. Example: if all four are on (the default),
     * tapping 2 first clears them all, then toggles 2 on, leaving only {2}. Tapping 3 then gives
     * {2,3}. Tapping 2 and then 3 again leaves none, so all four are turned back on.
     */
    public void filterPrices(int priceToFilter) {
        // These defaults of true must match setPriceButtonsSelected, so that unset preferences
        // count as "all selected" in both places.
        boolean price1 = preferences.getBoolean(getString(R.string.settings_value_price1), true);
        boolean price2 = preferences.getBoolean(getString(R.string.settings_value_price2), true);
        boolean price3 = preferences.getBoolean(getString(R.string.settings_value_price3), true);
        boolean price4 = preferences.getBoolean(getString(R.string.settings_value_price4), true);

        // Reset if all are true
        if (price1 && price2 && price3 && price4) {
            price1 = price2 = price3 = price4 = false;
        }

        // A value outside 1 to 4 toggles nothing. If all four were on, they are reset and then
        // turned back on by the none-selected rule.
        switch (priceToFilter) {
            case 1:
                price1 = !price1;
                break;
            case 2:
                price2 = !price2;
                break;
            case 3:
                price3 = !price3;
                break;
            case 4:
                price4 = !price4;
                break;
        }

        // If none are true, select all
        if (!price1 && !price2 && !price3 && !price4) {
            price1 = price2 = price3 = price4 = true;
        }

        // All four keys are written every time, so the stored set never mixes old and new values.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getString(R.string.settings_value_price1), price1);
        editor.putBoolean(getString(R.string.settings_value_price2), price2);
        editor.putBoolean(getString(R.string.settings_value_price3), price3);
        editor.putBoolean(getString(R.string.settings_value_price4), price4);
        editor.commit();

        setPriceButtonsSelected();
    }

    /**
     * The sort type is stored as a plain string. setSortButtonsSelected only recognises "number",
     * "name" and "place", so any other value leaves no sort button selected.
     */
    public void sortPlaces(String sortType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getString(R.string.settings_value_sort), sortType);
        editor.commit();

        setSortButtonsSelected();
    }

    public void setYearButtonsSelected() {
        // When no year is stored, 2015 is treated as current. A stored year other than these three
        // leaves every year button unselected.
        int currentYear = preferences.getInt(getString(R.string.settings_value_year), 2015);
        year2013Button.setSelected(currentYear == 2013);
        year2014Button.setSelected(currentYear == 2014);
        year2015Button.setSelected(currentYear == 2015);
    }

    public void setPriceButtonsSelected() {
        boolean price1 = preferences.getBoolean(getString(R.string.settings_value_price1), true);
        boolean price2 = preferences.getBoolean(getString(R.string.settings_value_price2), true);
        boolean price3 = preferences.getBoolean(getString(R.string.settings_value_price3), true);
        boolean price4 = preferences.getBoolean(getString(R.string.settings_value_price4), true);
        price1Button.setSelected(price1);
        price2Button.setSelected(price2);
        price3Button.setSelected(price3);
        price4Button.setSelected(price4);
    }

    public void setSwitchesSelected() {
        // Every filter defaults to off when its key has never been written.
        boolean filterOpen = preferences.getBoolean(getString(R.string.settings_value_filter_open), false);
        boolean filterVisited = preferences.getBoolean(getString(R.string.settings_value_filter_visited), false);
        boolean filterRemaining = preferences.getBoolean(getString(R.string.settings_value_filter_remaining), false);
        boolean filterSaved = preferences.getBoolean(getString(R.string.settings_value_filter_saved), false);
        boolean filterThumbsUp = preferences.getBoolean(getString(R.string.settings_value_filter_thumbs_up), false);
        boolean filterThumbsDown = preferences.getBoolean(getString(R.string.settings_value_filter_thumbs_down), false);
        openSwitch.setChecked(filterOpen);
        visitedSwitch.setChecked(filterVisited);
        remainingSwitch.setChecked(filterRemaining);
        savedSwitch.setChecked(filterSaved);
        thumbsUpSwitch.setChecked(filterThumbsUp);
        thumbsDownSwitch.setChecked(filterThumbsDown);
    }

    public void setSortButtonsSelected() {
        // "number" is the default sort when nothing has been stored yet.
        String currentSort = preferences.getString(getString(R.string.settings_value_sort), "number");
        sortNumberButton.setSelected("number".equals(currentSort));
        sortNameButton.setSelected("name".equals(currentSort));
        sortPlaceButton.setSelected("place".equals(currentSort));
    }
}
