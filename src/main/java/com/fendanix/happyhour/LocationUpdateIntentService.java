package com.fendanix.happyhour;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Recalculates the distance from the last known location to every stored location
 * and broadcasts progress locally.
 */
public class LocationUpdateIntentService extends IntentService {
	/**
	 * The same action is used for both progress and completion broadcasts. Receivers tell them
	 * apart by the "complete" extra.
	 */
	public static final String INTENT_FLAG = "LOCATION_UPDATE_INTENT_SERVICE";

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public LocationUpdateIntentService() {
		super("LocationUpdateIntentService");
	}

	/**
	 * This lets a caller choose the worker thread name.
	 */
	public LocationUpdateIntentService(String name) {
		super(name);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// get the intent extras object:  This class is used to store arbitrary key/value pairs 
		Location locationLast = new Location("");
		Bundle params = intent.getExtras();
		// load the passed in lat/lon into the last known location
		locationLast.setLatitude(params.getDouble("lastLat", 0.00));
		locationLast.setLongitude(params.getDouble("lastLon", 0.00));
		DBAdapter hhdb = new DBAdapter(this);
		if (!hhdb.isOpen()) {
           hhdb.open();
        }
		Cursor locationCursor = hhdb.getAllLocations();
		
		// create the locationDeal variable and loop thru each location (to calculate distance from last known passed in location
		float distanceInMeters;
		int i = 0;
		// The total is used only as the denominator in progress broadcasts.
		int totalLocs = locationCursor.getCount();
		// getAllLocations leaves the cursor on its first row: step back so that the loop starts there.
		locationCursor.moveToPosition(-1);
		while (locationCursor.moveToNext()) {
			
			Location locationDeal = new Location("");
			// Latitude and longitude are stored as text and must parse as doubles.
			locationDeal.setLatitude(Double.parseDouble(locationCursor.getString(locationCursor.getColumnIndex("locationlat"))));
			locationDeal.setLongitude(Double.parseDouble(locationCursor.getString(locationCursor.getColumnIndex("locationlon"))));
			
			distanceInMeters = locationLast.distanceTo(locationDeal);
			
			// The counter is incremented before publishing, so progress runs 1..totalLocs.
			i++;
			publishProgress(i, totalLocs);
			
			// The distance is stored as a string of meters. LocationActivity later reads it with
			// getFloat.
			hhdb.updateLocationDistanceById(locationCursor.getInt(locationCursor.getColumnIndex("_id")), Float.toString(distanceInMeters));
			
		}
		locationCursor.close();
		hhdb.close();
		
		// The completion broadcast is sent only after every row has been updated and the database
		// has been closed.
		done();
		
	}

	private void publishProgress(int progress, int totalLocs) {

		Intent intent = new Intent(INTENT_FLAG);
		intent.putExtra("progress", progress);
		intent.putExtra("totalLocs", totalLocs);
		// Broadcasts an Intent to all interested BroadcastReceivers, delivering them the data contained in the Intent
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
	}
	
	private void done() {
		Intent intent = new Intent(INTENT_FLAG);
		intent.putExtra("complete", true);
		// Broadcasts an Intent to all interested BroadcastReceivers, delivering them the data contained in the Intent
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
