package com.milezo.thebigshared;

import android.content.Context;
import android.text.format.DateFormat;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.json.JSONObject;

/**
 * The user's entry on the leaderboard, as the leaderboard server last answered it.
 */
public class LeaderboardUser {

	@DatabaseField(generatedId = true) int id;
	@DatabaseField String name;
	@DatabaseField String facebookId;
	@DatabaseField int rank2015;

	public LeaderboardUser() {}

	public LeaderboardUser(JSONObject leaderboardUserObject) {
		update(leaderboardUserObject);
	}

	/**
	 * Takes "name", "facebook_id" and "rank2015" from the server's user object.
	 */
	public void update(JSONObject leaderboardUserObject) {
		// Missing keys leave "" for the strings and 0 for the rank.
		this.name = leaderboardUserObject.optString("name");
		this.facebookId = leaderboardUserObject.optString("facebook_id");
		this.rank2015 = leaderboardUserObject.optInt("rank2015");
	}

	/**
	 * The date on which all total places are visited if the pace since start goes on, as the
	 * device's medium date text.
	 */
	public static String completionDate(Context context, Date start, int total, int visited) {
		long now = System.currentTimeMillis();
		// visited must be above zero, or the division throws ArithmeticException. Example: started
		// 10 days ago with 5 of 20 visited, each place took 2 days, so the 15 left end 30 days
		// from now.
		long perPlace = (now - start.getTime()) / visited;
		Date completion = new Date(now + perPlace * (total - visited));
		return DateFormat.getMediumDateFormat(context).format(completion);
	}
}
