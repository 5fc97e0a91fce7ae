package com.milezo.thebigshared;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads ISO 8601 timestamps with seconds and a zone, such as "2015-03-01T12:00:00-06:00" or
 * "2015-03-01T18:00:00Z".
 */
public final class ISO8601 {

	private ISO8601() {}

	public static Calendar toCalendar(String iso8601string) throws ParseException {
		// Every "Z" becomes "+00:00", so UTC input reaches the same 25-character form.
		String s = iso8601string.replace("Z", "+00:00");
		// Fractions of seconds fail this length check.
		if (s.length() != 25 || s.charAt(22) != ':') {
			throw new ParseException("Not an ISO 8601 timestamp: " + iso8601string, 0);
		}
		// SimpleDateFormat's Z takes the offset without its colon.
		s = s.substring(0, 22) + s.substring(23);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		// Not lenient, so out-of-range fields such as month 13 throw instead of rolling over.
		format.setLenient(false);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(format.parse(s));
		return calendar;
	}
}
