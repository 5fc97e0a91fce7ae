/*
 * Maps one category row for ORMLite and fills it from a server JSON object; unlike Place, string
 * fields are copied even when the server sent JSON null, which arrives as the text "null".
 */
package com.milezo.thebigshared;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONObject;

public class PlaceCategory {
	
	@DatabaseField(generatedId = true) int id;
	@DatabaseField String desc;
	@DatabaseField int parentId;
	@DatabaseField String permalink;
	@DatabaseField int position;
	@DatabaseField int serverId;
	@DatabaseField String title;
	
	/**
	 * Column name Place's category query uses to match category ids.
	 */
	public final static String ID_FIELD_NAME = "id";

	public PlaceCategory() {}
	
	public PlaceCategory(JSONObject placeCategoryObject) {
		this.desc = placeCategoryObject.optString("description");
		this.parentId = placeCategoryObject.optInt("parent_id");
		this.permalink = placeCategoryObject.optString("permalink");
		this.position = placeCategoryObject.optInt("position");
		this.serverId = placeCategoryObject.optInt("id");
		this.title = placeCategoryObject.optString("title");
	}
	
	@Override
	public String toString() {
		return this.title;
	}
	
}
