package com.milezo.thebigshared;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONObject;

/**
 * One opening period of a location on one weekday (Calendar.DAY_OF_WEEK, 1 = Sunday); the times
 * are minutes after midnight, the closing minute itself already closed.
 */
public class LocationHour {

	@DatabaseField(generatedId = true) int id;
	@DatabaseField int weekday;
	@DatabaseField int openMinute;
	@DatabaseField int closeMinute;
	@DatabaseField(columnName = "locationId", foreign = true)
	Location location;

	public LocationHour() {}

	/**
	 * Reads "weekday" and the "opens_at" and "closes_at" times written as "HH:mm".
	 */
	public LocationHour(JSONObject locationHourObject) {
		this.weekday = locationHourObject.optInt("weekday");
		this.openMinute = minutes(locationHourObject.optString("opens_at"));
		this.closeMinute = minutes(locationHourObject.optString("closes_at"));
	}

	private static int minutes(String time) {
		String[] parts = time.split(":");
		// "11:30" gives 11 * 60 + 30 = 690. A missing time ("") or one without a colon throws
		// instead of giving 0.
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}
}
