/*
 * Maps one place row for ORMLite and builds it from a server JSON object, copying scalar fields
 * and skipping string fields the server sent as JSON null. Categories are reached through
 * PlacePlaceCategory join rows, so placeCategories() runs a two-level query: an inner select of
 * category ids for this place, and an outer select of PlaceCategory rows whose id is in that set.
 * That prepared query is built on first use and kept on the instance; price() renders the price
 * bounds as dollar signs.
 */
package com.milezo.thebigshared;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Place {
	
	/**
	 * Local key assigned by the database on insert; serverId holds the JSON id, so the two are
	 * separate numberings.
	 */
	@DatabaseField(generatedId = true) int id;
	@DatabaseField Date favoritedAt;
	@DatabaseField int position;
	@DatabaseField int rating;
	@DatabaseField Date savedAt;
	@DatabaseField int serverId;
	@DatabaseField Date updatedAt;
	@DatabaseField int year;
	@DatabaseField Date visitedAt;
	@DatabaseField String blogUrl;
	@DatabaseField String desc;
	@DatabaseField String notesTips;
	@DatabaseField String placeName;
	@DatabaseField String permalink;
	@DatabaseField String tinylink;
	@DatabaseField String title;
	@DatabaseField String twitter;
	@DatabaseField String website;
	@DatabaseField boolean isFeatured;
	@DatabaseField boolean isFree;
	@DatabaseField boolean isSponsored;
	@DatabaseField int priceHigh;
	@DatabaseField int priceLow;
	/**
	 * Join rows for this place; placeCategories() reaches categories by querying the join table,
	 * not by reading this collection.
	 */
	@ForeignCollectionField
	ForeignCollection<PlacePlaceCategory> placePlaceCategories;
	@ForeignCollectionField
	ForeignCollection<Image> images;
	@ForeignCollectionField
	ForeignCollection<Location> locations;

	/**
	 * Null until placeCategories() first runs, then reused with a fresh argument on each call.
	 */
	private PreparedQuery<PlaceCategory> placeCategoriesForPlaceQuery = null;
	
	public Place() {}
	
	/**
	 * Missing keys leave numeric and boolean fields at 0 or false, the optInt and optBoolean
	 * fallbacks.
	 */
	public Place(JSONObject placeObject) {
		try {
			// An unparsable timestamp is swallowed and updatedAt stays null.
			this.updatedAt = ISO8601.toCalendar(placeObject.optString("updated_at")).getTime();
		} catch (ParseException e) {}
		this.isFeatured = placeObject.optBoolean("is_featured");
		this.isFree = placeObject.optBoolean("is_free");
		this.isSponsored = placeObject.optBoolean("is_sponsored");
		this.position = placeObject.optInt("position");
		this.priceHigh = placeObject.optInt("priceHigh");
		this.priceLow = placeObject.optInt("priceLow");
		this.rating = placeObject.optInt("rating");
		this.serverId = placeObject.optInt("id");
		this.year = placeObject.optInt("year");
		// optString turns a JSON null into the text "null", so this check keeps such fields null;
		// an absent key yields an empty string, which is stored.
		if (!placeObject.optString("blog_url").equals("null")) {
			this.blogUrl = placeObject.optString("blog_url");
		}
		if (!placeObject.optString("description").equals("null")) {
			this.desc = placeObject.optString("description");
		}
		if (!placeObject.optString("notes_tips").equals("null")) {
			this.notesTips = placeObject.optString("notes_tips");
		}
		if (!placeObject.optString("permalink").equals("null")) {
			this.permalink = placeObject.optString("permalink");
		}
		if (!placeObject.optString("placeName").equals("null")) {
			this.placeName = placeObject.optString("placeName");
		}
		if (!placeObject.optString("tinylink").equals("null")) {
			this.tinylink = placeObject.optString("tinylink");
		}
		if (!placeObject.optString("title").equals("null")) {
			this.title = placeObject.optString("title");
		}
		if (!placeObject.optString("twitter").equals("null")) {
			this.twitter = placeObject.optString("twitter");
		}
		if (!placeObject.optString("website").equals("null")) {
			this.website = placeObject.optString("website");
		}
	}
	
	/**
	 * On a SQLException the stack trace is printed and an empty list is returned instead of null.
	 */
	public List<PlaceCategory> placeCategories() {
	// get our dao
		Context appContext = ApplicationSurrogate.getAppContext();
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
		RuntimeExceptionDao<PlaceCategory, Integer> placeCategoryDao = dbHelper.getPlaceCategoryRuntimeExceptionDao();
		
		List<PlaceCategory> categories;

		try {
			// build the prepared query once and reuse it
			if (placeCategoriesForPlaceQuery == null) {
				placeCategoriesForPlaceQuery = makePlaceCategoriesForPlaceQuery();
			}
			// Argument 0 is the inner SelectArg; passing this place makes ORMLite match on its id,
			// e.g. a place with id 7 selects categories whose id appears in join rows with placeId
			// 7.
			placeCategoriesForPlaceQuery.setArgumentHolderValue(0, this);
			categories = placeCategoryDao.query(placeCategoriesForPlaceQuery);
		} catch (SQLException e) {
			e.printStackTrace();
			categories = new ArrayList<PlaceCategory>();
		}

		return categories;
	}
	
	/**
	 * The inner builder selects only the category id column so it can feed the outer IN clause.
	 */
	private PreparedQuery<PlaceCategory> makePlaceCategoriesForPlaceQuery() throws SQLException {
	// get our static helper
		Context appContext = ApplicationSurrogate.getAppContext();
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
	// get our daos
		RuntimeExceptionDao<PlaceCategory, Integer> placeCategoryDao = dbHelper.getPlaceCategoryRuntimeExceptionDao();
		RuntimeExceptionDao<PlacePlaceCategory, Integer> placePlaceCategoryDao = dbHelper.getPlacePlaceCategoryRuntimeExceptionDao();
		
	// build our inner query for PlacePlaceCategory objects
		 QueryBuilder<PlacePlaceCategory, Integer> placePlaceCategoryQb = placePlaceCategoryDao.queryBuilder();
		 // just select the category column
		 placePlaceCategoryQb.selectColumns(PlacePlaceCategory.PLACE_CATEGORY_ID_FIELD_NAME);
		 SelectArg placeSelectArg = new SelectArg();
		 placePlaceCategoryQb.where().eq(PlacePlaceCategory.PLACE_ID_FIELD_NAME,
		     placeSelectArg);
		 
	// build our outer query for Category objects
		 QueryBuilder<PlaceCategory, Integer> categoryQb = placeCategoryDao.queryBuilder();
		 // where the id matches a category id from the inner query
		 categoryQb.where().in(PlaceCategory.ID_FIELD_NAME, placePlaceCategoryQb);
		 return categoryQb.prepare();
	}
	
	@Override
	public String toString() {
		return this.title;
	}
	
	/**
	 * Each price level becomes that many dollar signs: priceLow 1 and priceHigh 3 give "$-$$$",
	 * both 2 give "$$", both 0 give an empty string. Both must be non-negative because they size a
	 * char array, whose '\0' entries are each replaced by '$'.
	 */
	public String price() {
		String prices = new String(new char[priceLow]).replace("\0", "$");
		if (priceHigh != priceLow) {
			prices += "-" + new String(new char[priceHigh]).replace("\0", "$");
		}
		return prices;
	}
}
