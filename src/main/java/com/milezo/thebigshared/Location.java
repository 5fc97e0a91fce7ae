package com.milezo.thebigshared;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * One stored address of a place; serverId holds the server's "id" while id is the local key.
 */
public class Location {

	@DatabaseField(generatedId = true) int id;
	@DatabaseField int serverId;
	@DatabaseField double lat;
	@DatabaseField double lng;
	@DatabaseField String address1;
	@DatabaseField String city;
	@DatabaseField String state;
	@DatabaseField String zip;
	@DatabaseField String phone;
	@DatabaseField String hours;
	@DatabaseField(columnName = "placeId", foreign = true, foreignAutoRefresh = true)
	Place place;
	@ForeignCollectionField
	ForeignCollection<Image> images;
	@ForeignCollectionField
	ForeignCollection<LocationHour> locationHours;

	public Location() {}

	public Location(JSONObject locationObject) {
		this.serverId = locationObject.optInt("id");
		this.lat = locationObject.optDouble("lat");
		this.lng = locationObject.optDouble("lng");
		this.address1 = locationObject.optString("address1");
		this.city = locationObject.optString("city");
		this.state = locationObject.optString("state");
		this.zip = locationObject.optString("zip");
		this.phone = locationObject.optString("phone");
		this.hours = locationObject.optString("hours");
	}

	/**
	 * The same stored location, however often it was loaded, so sets of locations hold each once.
	 */
	@Override
	public boolean equals(Object other) {
		// Equality is the local id alone, and hashCode returns that id to match; locations never
		// stored all have id 0.
		return other instanceof Location && ((Location) other).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * True when the device's clock falls within one of today's opening hours.
	 */
	public boolean isOpen() {
		Calendar now = Calendar.getInstance();
		int weekday = now.get(Calendar.DAY_OF_WEEK);
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// locationHours is filled only for locations loaded from the database.
		for (LocationHour locationHour : locationHours) {
			// The closing minute is exclusive: open 660 and close 1260 mean 11:00 up to 20:59. A
			// period past midnight, which closes before it opens, never matches.
			if (locationHour.weekday == weekday && locationHour.openMinute <= minute && minute < locationHour.closeMinute) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The address on one line, as a maps search takes it: "12 Main St, Springfield, IL 62701".
	 */
	public String address() {
		// Empty fields keep their separators: no city and no zip give "12 Main St, , IL ".
		return address1 + ", " + city + ", " + state + " " + zip;
	}
}
