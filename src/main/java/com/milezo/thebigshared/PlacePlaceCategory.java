/*
 * Join row pairing one Place with one PlaceCategory as foreign-key columns whose names Place's
 * category query reuses.
 */
package com.milezo.thebigshared;

import com.j256.ormlite.field.DatabaseField;

public class PlacePlaceCategory {

	@DatabaseField(generatedId = true)
	int id;
	
	@DatabaseField(columnName = PLACE_ID_FIELD_NAME, foreign = true)
	Place place;
	
	@DatabaseField(columnName = PLACE_CATEGORY_ID_FIELD_NAME, foreign = true)
	PlaceCategory placeCategory;
	
	public final static String PLACE_ID_FIELD_NAME = "placeId";
	public final static String PLACE_CATEGORY_ID_FIELD_NAME = "placeCategoryId";
	
	/**
	 * No-argument constructor ORMLite uses to instantiate rows.
	 */
	PlacePlaceCategory() {
		
	}
	
	public PlacePlaceCategory(Place place, PlaceCategory placeCategory) {
		this.place = place;
		this.placeCategory = placeCategory;
	}
	
	@Override
	public String toString() {
		// Requires both foreign references to be non-null.
		return "place: " + this.place.title + " | cat: " + this.placeCategory.permalink;
	}
}
