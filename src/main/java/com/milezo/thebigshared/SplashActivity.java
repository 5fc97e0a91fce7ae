package com.milezo.thebigshared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.milezo.network.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that decides whether to reload bundled data and whether to refresh from the
 * server, then opens MainActivity once both flags are true.
 */
public class SplashActivity extends Activity {
    
    /**
     * Both flags must be true before goToMainActivity proceeds, so each path that skips a task
     * sets its flag directly.
     */
    boolean dataLoaded;
    boolean dataUpdated;
    long lastUpdated;
    Date now;
    
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    
    DatabaseHelper dbHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_splash);
    	
        dataLoaded = false;
    	dataUpdated = false;
    	
    	// MainActivity's preferences (the file its getPreferences uses), which every screen reads.
    	preferences = getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    	
    	dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
    	
    	// get the app version
    	int version = 0;
    	// If the lookup fails, version stays 0 and can never exceed a saved version, so it never
    	// forces a reload by itself.
    	try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// check if we've launched before, or if the version has changed
		int savedVersion = preferences.getInt("version", 0);
		int numberOfLaunches = preferences.getInt("numberOfLaunches", 0);
		
		// Reload the bundled data on the first launch or after any version increase. A lower
		// version does not trigger it.
		if (numberOfLaunches < 1 || version > savedVersion) {
			loadAppDataFromFile();
		}
		else {
			dataLoaded = true;
		}
		
		// look for the device identifier
		//  attempt to get it from preferences
		String savedDeviceIdentifier = preferences.getString("deviceIdentifier", "");
		// This compares references, not contents, so it is only true when getString returns the
		// same "" instance as the default.
		if (savedDeviceIdentifier == "") {
			// generate a random string to use as a device's identifier
			String newDeviceIdentifier = new RandomString(4).nextString();
			// The new identifier is written only when the commit below runs.
			preferencesEditor.putString("deviceIdentifier", newDeviceIdentifier);
		}
		
		// should we update the data?
		lastUpdated = preferences.getLong("lastUpdated", 0);	
		now = new Date(System.currentTimeMillis());
		// If no update has been recorded, lastUpdated is 0 and diff is the full epoch time, so
		// every schedule is due.
		long diff = now.getTime() - lastUpdated;
		
		String checkForUpdates = preferences.getString("checkForUpdates", "monthly");
		// The setting is compared by reference with string literals. A value read back from
		// preferences may be an equal but distinct object and then match nothing.
		if (checkForUpdates == "always" || 
			(checkForUpdates == "daily" && diff > DateUtils.DAY_IN_MILLIS) ||
			(checkForUpdates == "weekly" && diff > DateUtils.WEEK_IN_MILLIS) ||
			(checkForUpdates == "monthly" && diff > DateUtils.DAY_IN_MILLIS * 30) ) {
			
			updateAppDataFromServer();
		}
		else {
			dataUpdated = true;
		}
		
		// The launch count, the version, and the identifier are all saved in one commit, so a
		// crash before it saves none of them.
		numberOfLaunches += 1;
		
		// save the current version to the preferences
		preferencesEditor.putInt("version", version);		
		// save how many times the app has been launched
		preferencesEditor.putInt("numberOfLaunches", numberOfLaunches);
		
		// commit all the changes in one go
		preferencesEditor.commit();
    	
		// Both tasks usually still run at this point, so this call is a no-op unless neither task
		// was started. Each task calls it again when it finishes.
		goToMainActivity();
    }	

    /**
     * Get some data to use while we wait for the network call
     */
    private void loadAppDataFromFile() {
		
		new LoadData(this).execute();

    }
    /**
     * Replaces every table with the bundled JSON and carries over saved, visited and rated flags
     * by serverId.
     */
    private class LoadData extends AsyncTask<Void, Void, Void> {

        private Context context;
		
		public LoadData(Context context) {
			this.context = context;
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * getting Places JSON
         * */
        @Override
        protected Void doInBackground(Void... args) {

            // parse the json
        	JsonParser jsonParser = new JsonParser(context);
        	// If there is no file data, nothing is deleted and the existing tables stay as they
        	// are.
        	String dataString = jsonParser.getJSONFromFile(getString(R.string.data_file));

        	if (dataString != null) {
        		
        		final RuntimeExceptionDao<Image, Integer> imageDao = dbHelper.getImageRuntimeExceptionDao();
        		final RuntimeExceptionDao<Location, Integer> locationDao = dbHelper.getLocationRuntimeExceptionDao();
        		final RuntimeExceptionDao<LocationHour, Integer> locationHourDao = dbHelper.getLocationHourRuntimeExceptionDao();
        		final RuntimeExceptionDao<PlaceCategory, Integer> placeCategoryDao = dbHelper.getPlaceCategoryRuntimeExceptionDao();
        		final RuntimeExceptionDao<Place, Integer> placeDao = dbHelper.getPlaceRuntimeExceptionDao();
        		final RuntimeExceptionDao<PlacePlaceCategory, Integer> placePlaceCategoryDao = dbHelper.getPlacePlaceCategoryRuntimeExceptionDao();
        		
        		// get the ids of all the saved places
        		final ArrayList<Integer> savedPlacesIds = new ArrayList<Integer>();
        		// State is captured by serverId because the rows are deleted below and recreated
        		// with new local ids.
        		final ArrayList<Integer> visitedPlacesIds = new ArrayList<Integer>();
        		final ArrayList<Integer> thumbsUpPlacesIds = new ArrayList<Integer>();
        		final ArrayList<Integer> thumbsDownPlacesIds = new ArrayList<Integer>();
        		
        		List<Place> places = placeDao.queryForAll();
        		for (Place place : places) {
        			if (place.savedAt != null) {
        				savedPlacesIds.add(place.serverId);
        			}
        			if (place.visitedAt != null) {
        				visitedPlacesIds.add(place.serverId);
        			}
        			// A rating matches at most one of these two constants, unless both resources
        			// hold the same value.
        			if (place.rating == context.getResources().getInteger(R.integer.kRatingThumbsUp)) {
        				thumbsUpPlacesIds.add(place.serverId);
        			}
        			if (place.rating == context.getResources().getInteger(R.integer.kRatingThumbsDown)) {
        				thumbsDownPlacesIds.add(place.serverId);
        			}
        		}
        		
        		try {
        			JSONObject json = new JSONObject(dataString);
        			
        			final ArrayList<Location> locationsToCreate = new ArrayList<Location>();
        			final ArrayList<LocationHour> locationHoursToCreate = new ArrayList<LocationHour>();
        			final ArrayList<Image> imagesToCreate = new ArrayList<Image>();
        			final ArrayList<PlaceCategory> placeCategoriesToCreate = new ArrayList<PlaceCategory>();
        			final ArrayList<Place> placesToCreate = new ArrayList<Place>();
        			final ArrayList<PlacePlaceCategory> placePlaceCategoriesToCreate = new ArrayList<PlacePlaceCategory>();
        			
        			// insert the placeCategories
        			JSONArray placeCategories = json.getJSONArray("place_categories");
        			// Categories are collected first so each place's category ids can be matched
        			// against them below.
        			if (placeCategories.length() > 0) {
        				for (int i = 0; i < placeCategories.length(); i++) {
        					PlaceCategory placeCategory = new PlaceCategory(placeCategories.getJSONObject(i));
        					
        					// add them to a pending task to batch them later
        					placeCategoriesToCreate.add(placeCategory);

        				}
        			}
        			
        			// insert the places
            		JSONArray placeObjects = json.getJSONArray("places");
            		if (placeObjects.length() > 0) {
            			for (int i = 0; i < placeObjects.length(); i++) {
            				
            				JSONObject placeObject = placeObjects.getJSONObject(i);
            				JSONArray imageObjects = placeObject.getJSONArray("images");
            				JSONArray locationObjects = placeObject.getJSONArray("locations");
            				JSONArray placeCategoryIdObjects = placeObject.getJSONArray("placeCategoryIds");
            				
            				Place place = new Place(placeObject);				
            				
            				// add them to a pending task to batch them later
            				placesToCreate.add(place);
                
            				// create all the stuff for the current place
            				for (int j = 0; j < imageObjects.length(); j++) {
            					Image image = new Image(imageObjects.getJSONObject(j));
            					image.place = place;
            					
            					// add them to a pending task to batch them later
            					imagesToCreate.add(image);
            				}
            				for (int j = 0; j < locationObjects.length(); j++) {
            					JSONObject locationObject = locationObjects.getJSONObject(j);
            					JSONArray locationImageObjects = locationObject.getJSONArray("images");
            					JSONArray locationHourObjects = locationObject.getJSONArray("location_hours");
            				
            					Location location = new Location(locationObject);
            					location.place = place;
            				
            					// add them to a pending task to batch them later
            					locationsToCreate.add(location);
                    
        						// create all the images for the current location
        						for (int k = 0; k < locationImageObjects.length(); k++) {
        							Image image = new Image(locationImageObjects.getJSONObject(k));
        							image.location = location;
        
        							// add them to a pending task to batch them later
        							imagesToCreate.add(image);
        						}
        						// create all the location hours for the current location
        						for (int k = 0; k < locationHourObjects.length(); k++) {
        							LocationHour locationHour = new LocationHour(locationHourObjects.getJSONObject(k));
        							locationHour.location = location;
        
        							// add them to a pending task to batch them later
        							locationHoursToCreate.add(locationHour);
        						}
            				}
                
            				// many-to-many relationships cannot be created the same as one-to-many relationships
            				for (int j = 0; j < placeCategoryIdObjects.length(); j++) {
            					// This is a linear search for each id, and the last match wins.
            					// Unknown ids are skipped silently.
            					PlaceCategory placeCategory = null;
            					for (PlaceCategory placeCategoryToCreate : placeCategoriesToCreate) {
            						if (placeCategoryToCreate.serverId == placeCategoryIdObjects.getInt(j)) {
            							placeCategory = placeCategoryToCreate;
            						}
            					}
            					if (placeCategory != null) {
            						PlacePlaceCategory placePlaceCategory = new PlacePlaceCategory(place, placeCategory);
            						
            						// add them to a pending task to batch them later
            						placePlaceCategoriesToCreate.add(placePlaceCategory);
            					}           			
            				}
            			}
            		}
                    
        		// delete all the old data, but only if we have new data to insert, otherwise user gets nothing
	    		imageDao.executeRaw("DELETE FROM image;");
				// These deletes run once the JSON is parsed. If parsing fails, the old tables stay.
				locationDao.executeRaw("DELETE FROM location;");
				locationHourDao.executeRaw("DELETE FROM locationHour;");
				placeCategoryDao.executeRaw("DELETE FROM placeCategory;");
				placeDao.executeRaw("DELETE FROM place;");
				placePlaceCategoryDao.executeRaw("DELETE FROM placePlaceCategory;");
        		
            		// batch the inserts for each model group
            		placeCategoryDao.callBatchTasks(new Callable<Object>() {
            		    public Object call() throws Exception {
            				for (PlaceCategory placeCategory : placeCategoriesToCreate) {
            					placeCategoryDao.create(placeCategory);
            				}
            		        return null;
            		    }
            		});          
            		// Places are inserted before the join rows, locations, and images that point
            		// to them, so those references resolve to ids that already exist.
            		placeDao.callBatchTasks(new Callable<Object>() {
            		    public Object call() throws Exception {
            				for (Place place : placesToCreate) {
            					placeDao.create(place);
            				}
            		        return null;
            		    }
            		});          
            		placePlaceCategoryDao.callBatchTasks(new Callable<Object>() {
            		    public Object call() throws Exception {
            				for (PlacePlaceCategory placePlaceCategory : placePlaceCategoriesToCreate) {
            					placePlaceCategoryDao.create(placePlaceCategory);
            				}
            		        return null;
            		    }
            		});          
            		locationDao.callBatchTasks(new Callable<Object>() {
            		    public Object call() throws Exception {
            				for (Location location : locationsToCreate) {
            					locationDao.create(location);
            				}
            		        return null;
            		    }
            		});
            		locationHourDao.callBatchTasks(new Callable<Object>() {
            		    public Object call() throws Exception {
            				for (LocationHour locationHour : locationHoursToCreate) {
            					locationHourDao.create(locationHour);
            				}
            		        return null;
            		    }
            		});
            		imageDao.callBatchTasks(new Callable<Object>() {
            		    public Object call() throws Exception {
            				for (Image image : imagesToCreate) {
            					imageDao.create(image);
            				}
            		        return null;
            		    }
            		});
        			   			
        		}
        		catch (JSONException e) {
        			// On a parse error, nothing is deleted or inserted, but the restore below
        			// still runs.
        			e.printStackTrace();
        		}
        		


        		// put the saved places back in
        		placeDao.callBatchTasks(new Callable<Object>() {
    			    // A remembered serverId missing from the new data is skipped.
    			    public Object call() throws Exception {
    			    	// saved places
    			    	for (Integer serverId : savedPlacesIds) {
    			    		List<Place> matches = placeDao.queryForEq("serverId", serverId);
    			    		if (matches.isEmpty()) {
    			    			continue;
    			    		}
    			    		Place savedPlace = matches.get(0);
    			    		// The original timestamps are not kept. Restored saved and visited
    			    		// times become the current time.
    			    		savedPlace.savedAt = new Date(System.currentTimeMillis());
    					
    			    		placeDao.update(savedPlace);
    			    	}

    			    	
    			    	// visited places
    			    	for (Integer serverId : visitedPlacesIds) {
    			    		List<Place> matches = placeDao.queryForEq("serverId", serverId);
    			    		if (matches.isEmpty()) {
    			    			continue;
    			    		}
    			    		Place visitedPlace = matches.get(0);
    			    		visitedPlace.visitedAt = new Date(System.currentTimeMillis());

    			    		placeDao.update(visitedPlace);
    			    	}
    			    	
    			    	// thumbs up places
    			    	for (Integer serverId : thumbsUpPlacesIds) {
    			    		List<Place> matches = placeDao.queryForEq("serverId", serverId);
    			    		if (matches.isEmpty()) {
    			    			continue;
    			    		}
    			    		Place thumbsUpPlace = matches.get(0);
    			    		thumbsUpPlace.rating = context.getResources().getInteger(R.integer.kRatingThumbsUp);

    			    		placeDao.update(thumbsUpPlace);
    			    	}
    			    	
    			    	// thumbs down places
    			    	for (Integer serverId : thumbsDownPlacesIds) {
    			    		List<Place> matches = placeDao.queryForEq("serverId", serverId);
    			    		if (matches.isEmpty()) {
    			    			continue;
    			    		}
    			    		Place thumbsDownPlace = matches.get(0);
    			    		thumbsDownPlace.rating = context.getResources().getInteger(R.integer.kRatingThumbsDown);

    			    		placeDao.update(thumbsDownPlace);
    			    	}
    	        		
    			        return null;
    			    }
    			});          
        		
            }
        	
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            
            // This runs on the main thread, so setting the flag and checking it in
            // goToMainActivity do not race with the other task.
            dataLoaded = true;
            goToMainActivity();
        }
    }
    
    // make a network request to update the data
    private void updateAppDataFromServer() {
		new UpdateData(this).execute();
    }
    private class UpdateData extends AsyncTask<Void, Void, Void> {

		/**
		 * The context argument is ignored.
		 */
		public UpdateData(Context context) {
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);

            // The update time is put into the editor after onCreate's commit, so it is
            // committed here.
            lastUpdated = now.getTime();
            preferencesEditor.putLong("lastUpdated", lastUpdated).commit();
            dataUpdated = true;
            
            goToMainActivity();
        }

    }

    private void goToMainActivity() {
		// Whichever task finishes second starts MainActivity. The helper is released only on this
		// path.
		if (dataLoaded && dataUpdated) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();

			// Release the Database Helper
	        OpenHelperManager.releaseHelper();
		}
    }
}
