/*
 * Shows one happy-hour deal loaded from the local database by the "dealID" intent extra, and lets
 * the user call, visit, share, text or report it. onCreate looks up the deal, then its location by
 * "locationid", then its business by "businessid", and fills the views, the map marker and the
 * button visibility. The comparable current hour and day, the deal's whole-hour range and the two
 * Uris are stored in fields there. The share, SMS and report handlers rely on those fields, so
 * onCreate must have run first. The database adapter is opened in onCreate and closed in
 * onDestroy.
 */
package com.fendanix.happyhour;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class DealActivity extends Activity {
	private DBAdapter happyhourdb;
	/**
	 * Set once by getCurrentDayTime: 7 to 23 for the same day, or 24 to 30 for midnight to 6 AM
	 * counted as part of the previous day, so it compares directly with deal end hours past
	 * midnight.
	 */
	private int currentHour;
	private int currentDay;
	/**
	 * Whole hours taken with floor from the stored float times, so 16.5 becomes 16; the
	 * in-progress test in onCreate and createMessage compares only these whole hours.
	 */
	private int dealHourStart;
	private int dealHourEnd;
	private int dealDay;
	/**
	 * Filled in onCreate from the location's phone column and dialed by phoneButtonPressed.
	 */
	private Uri locationPhoneUri;
	/**
	 * Assigned only when the website column is non-empty; otherwise the website button is
	 * disabled, so its click handler does not run with this unset.
	 */
	private Uri locationWebsiteUri;
	
	/**
	 * Treats the presence of any active network as connected; it does not check whether that
	 * network is actually connected.
	 */
	public boolean hasActiveInternetConnection () {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Steps the Calendar day (1 = Sunday … 7 = Saturday) back one, wrapping Sunday to Saturday.
	 */
	private void adjustDay() {
		if (currentDay == 1) {
			currentDay = 7;
		} else {
			currentDay--;
		}
	}
	
	/**
	 * Hours 0 through 6 become 24 through 30 and are charged to the previous day, matching how
	 * deal end times past midnight are stored. For example, 2 AM on Sunday (day 1) becomes hour 26
	 * on day 7.
	 */
	private void getCurrentDayTime() {
		Calendar calendar = Calendar.getInstance();
		currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		currentDay = calendar.get(Calendar.DAY_OF_WEEK);
		if (currentHour == 0) {
			currentHour = 24;
			adjustDay();
		} else if (currentHour == 1) {
			currentHour = 25;
			adjustDay();
		} else if (currentHour == 2) {
			currentHour = 26;
			adjustDay();
		} else if (currentHour == 3) {
			currentHour = 27;
			adjustDay();
		} else if (currentHour == 4) {
			currentHour = 28;
			adjustDay();
		} else if (currentHour == 5) {
			currentHour = 29;
			adjustDay();
		} else if (currentHour == 6) {	
			currentHour = 30;
			adjustDay();
		}
	}
	
	/**
	 * Takes meters and returns feet below one mile, otherwise miles with one decimal. For example,
	 * 1000 m is 3280.84 ft, giving "3,281 feet"; 2000 m is 6561.68 ft, or 1.24 mi, giving "1.2
	 * miles".
	 */
	private String formatDistanceFromMeters(float distance) {

		float distanceInFeet = (float) (distance * 3.28084);
		String formattedDistance;
		Float distanceInMiles;
		DecimalFormat formatMiles = new DecimalFormat("#,###.0");
		DecimalFormat formatFeet = new DecimalFormat("#,###");

		if (distanceInFeet > 5280) {
			distanceInMiles = distanceInFeet / 5280;
			// From 5280 ft up to just under 1.05 mi (about 5544 ft) the text is the singular "1
			// mile" rather than "1.0 miles".
			if (distanceInMiles < 1.05) {
				formattedDistance = "1 mile";
			} else {
				formattedDistance = formatMiles.format(distanceInMiles) + " miles";
			}
		} else {
			formattedDistance = formatFeet.format(distanceInFeet) + " feet";
		}
		return formattedDistance;
	}
	
	/**
	 * Turns an hour value on the 0–30 scale into a 12-hour label. Only quarter-hour fractions get
	 * minutes; any other fraction shows the bare hour. For example, 13.75 gives "1:45PM", 24 gives
	 * "12AM" and 25.5 gives "1:30AM".
	 */
	private String formatDisplayTime(Float ctime) {
		String minutes = "";
		int intHours = (int) Math.floor(ctime);
		String hours = Integer.toString(intHours);
		String ampmLabel;
		// Quarter values are exact in binary floating point, so the equality tests below match
		// stored .25, .5 and .75 fractions exactly.
		Float decimalPortion = ctime % 1;
		
		if (decimalPortion == .25) {
			minutes = ":15";
		} else if (decimalPortion == .5) {
			minutes = ":30";
		} else if (decimalPortion == .75) {
			minutes = ":45";
		}
		
		// set the AM or PM after
		if ( (intHours == 0) || (intHours == 24) ) {
			intHours = 12;
			hours = "12";
			ampmLabel = "AM";
		} else if (intHours < 12) {
			ampmLabel = "AM";
		} else if (intHours == 12) {
			// hours as set above
			ampmLabel = "PM";
		} else if (intHours < 24) {
			intHours = intHours - 12;
			hours = Integer.toString(intHours);
			ampmLabel = "PM";
		} else {
			// Hours past midnight (25–30) fold back to 1–6 AM.
			intHours = intHours - 24;
			hours = Integer.toString(intHours);
			ampmLabel = "AM";
		}

		return (hours + minutes + ampmLabel);  			// minutes initially set blank if not matching values
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView adds the content, or the
		// framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deal);

		// The time is captured once per screen creation; createMessage later reuses these values
		// without refreshing them.
		getCurrentDayTime();

		happyhourdb = new DBAdapter(this);

        if (!happyhourdb.isOpen()) {
            happyhourdb.open();
        }
		
		// A missing extra falls back to id 0. The column reads below do not move the cursors, so
		// each lookup must return a cursor already positioned on its row.
		Cursor dealCursor = happyhourdb.getDealById(getIntent().getIntExtra("dealID", 0));
		Cursor locationCursor = happyhourdb.getLocationById(dealCursor.getInt(dealCursor.getColumnIndex("locationid")));
		Cursor businessCursor = happyhourdb.getBusinessById(locationCursor.getInt(locationCursor.getColumnIndex("businessid")));
		
		// declare for content views
		ImageView ds_iv = (ImageView) findViewById(R.id.dealstatus_imageview);
		TextView dhi_tv = (TextView) findViewById(R.id.dealhoursindicator_textview);
		TextView dh_tv = (TextView) findViewById(R.id.dealhours_textview);
		TextView bn_tv = (TextView) findViewById(R.id.businessname_textview);
		TextView la_tv = (TextView) findViewById(R.id.address_textview);
		TextView lcsz_tv = (TextView) findViewById(R.id.csz_textview);
		TextView ld_tv = (TextView) findViewById(R.id.distance_textview);
		TextView dd_tv = (TextView) findViewById(R.id.dealdescription_textview);
		Button p_btn = (Button) findViewById(R.id.phone_button);
		Button sms_btn = (Button) findViewById(R.id.sharesms_button);
		Button fix_btn = (Button) findViewById(R.id.fixit_button);

		// phone
		locationPhoneUri = Uri.parse("tel:" + locationCursor.getString(locationCursor.getColumnIndex("locationphone")));
		p_btn.setText(locationCursor.getString(locationCursor.getColumnIndex("locationphone")));
		
		// website
		String websiteString =  locationCursor.getString(locationCursor.getColumnIndex("locationwebsite"));
		Button w_btn = (Button) findViewById(R.id.website_button);

		// An empty website value leaves the button blank and disabled.
		if (websiteString.length() > 0) {
			locationWebsiteUri = Uri.parse(websiteString);
			w_btn.setText(R.string.buttonLabelWebsite);
			w_btn.setEnabled(true);
		} else {
			w_btn.setText("");
			w_btn.setEnabled(false);			
		}
				
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.single_map);
		GoogleMap mMap = mapFragment.getMap();
		// Shows the device's own position on the map alongside the deal marker.
		mMap.setMyLocationEnabled(true);
		// Coordinates are stored as text and parsed here; a value that does not parse throws
		// before the rest of the screen is filled.
		float lat = Float.parseFloat(locationCursor.getString(locationCursor.getColumnIndex("locationlat")));
		float lon = Float.parseFloat(locationCursor.getString(locationCursor.getColumnIndex("locationlon")));

		// If the current time is inside the Deal Time Range, then this is a current
		// Deal... if not, it's a later one
		// To compare chronologically, deal END times extend beyond midnight: midnight = 24, 1:00A = 25 ... 6:00A = 30
		// The current time is made the same for comparison, if it's early morning.  So 1:00a = 25, 2:00a = 26...
		
		float dHS = dealCursor.getFloat(dealCursor.getColumnIndex("dealhourstart"));
		dealHourStart = (int) Math.floor(dHS);
		float dHE = dealCursor.getFloat(dealCursor.getColumnIndex("dealhourend"));
		dealHourEnd = (int) Math.floor(dHE);
		dealDay = dealCursor.getInt(dealCursor.getColumnIndex("dealday"));
		
		// The deal counts as on when the whole current hour lies in [start, end) on the deal's
		// day. For a deal from 16 to 26 on Friday (day 6), 1 AM Saturday becomes hour 25 on day 6,
		// so it still matches.
		if ((dealHourStart <= currentHour) && (currentHour < dealHourEnd) && (dealDay == currentDay)) {
			ds_iv.setImageResource(R.drawable.a_timehighlighton);
			dhi_tv.setText("THIS HAPPY HOUR IS ON!");
			// Markers are added only with a network; green marks a deal that is on now, red a
			// later one.
			if (hasActiveInternetConnection()) {
				mMap.addMarker(new MarkerOptions()
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.a_pingreen))
		        .position(new LatLng(lat, lon)));
			}
		} else {
			ds_iv.setImageResource(R.drawable.a_timehighlightoff);
			dhi_tv.setText("THIS HAPPY HOUR IS NOT ON QUITE YET");
			if (hasActiveInternetConnection()) {
				mMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.a_pinred))
				.position(new LatLng(lat, lon)));
			}
		}
		
		// format the deal times and days as a readable string

		String dealHourText = createDealTimeString (dealDay, dHS, dHE);
		dh_tv.setText(dealHourText);
		bn_tv.setText(businessCursor.getString(businessCursor.getColumnIndex("businessnamedisplay")));

		la_tv.setText(locationCursor.getString(locationCursor.getColumnIndex("locationaddress")));
		// Builds "city, state  postal code" with two spaces before the postal code.
		lcsz_tv.setText(locationCursor.getString(locationCursor.getColumnIndex("locationcity")) + ", " + locationCursor.getString(locationCursor.getColumnIndex("locationstate")) + "  " + locationCursor.getString(locationCursor.getColumnIndex("locationpostalcode")) );
		
		dd_tv.setText(dealCursor.getString(dealCursor.getColumnIndex("dealdescription")));

		// if there is no e-mail available, don't show the e-mail button
		PackageManager packageManager = getPackageManager();
		// The report button is shown only if some activity handles ACTION_SEND with this type;
		// fixItButtonPressed repeats the same query before sending.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		List<ResolveInfo> emailApps = packageManager.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if (emailApps.size() > 0) {
			fix_btn.setVisibility(View.VISIBLE);	
		} else {
			fix_btn.setVisibility(View.GONE);
		}

		// The SMS button depends on the device having telephony; smsButtonPressed checks the same
		// feature again.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			sms_btn.setVisibility(View.VISIBLE);	
		} else {
			sms_btn.setVisibility(View.GONE);
		}

		// if there is no internet connection, don't show the map
		TextView nointernet_textview = (TextView) findViewById(R.id.nointernet_singlemap_textview);
		LinearLayout map_ll = (LinearLayout) findViewById(R.id.singlemap_linearlayout);

		// Without a network the map is hidden and the no-internet text is shown instead; the
		// camera moves only when the map will be visible, at zoom 16.
		if (hasActiveInternetConnection()) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16));
			nointernet_textview.setVisibility(View.GONE);
			map_ll.setVisibility(View.VISIBLE);
		} else {
			nointernet_textview.setVisibility(View.VISIBLE);
			map_ll.setVisibility(View.GONE);
		}
		
		// The distance column is read as meters and converted by formatDistanceFromMeters.
		ld_tv.setText("Distance: " + formatDistanceFromMeters(locationCursor.getFloat(locationCursor.getColumnIndex("locationdistance"))));
		// These cursors are closed here; createMessage and fixItButtonPressed open their own
		// cursors for the same rows.
		dealCursor.close();
		locationCursor.close();
		businessCursor.close();
	}

    @Override
    public void onStart() {
      super.onStart();
      // Analytics start and stop are paired with the activity's visible lifetime.
      EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
      // The database is released with the screen.
      happyhourdb.close();
    }
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	/**
	 * Opens the stored website Uri in a viewer when a network is present; otherwise it shows an
	 * alert that has no action beyond dismissing it.
	 */
	public void websiteButtonPressed(View view) {
		if (hasActiveInternetConnection()) {
			Intent i = new Intent(Intent.ACTION_VIEW, locationWebsiteUri);
			startActivity(i);
		} else {
			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
			             mAlert.setMessage("It looks like your Internet may not be available right now. Try connecting to the Internet or checking back in a bit.");
			             mAlert.setCancelable(false);
			             mAlert.setTitle("No Internet Access");
			             mAlert.setNegativeButton("OK", null);
			             mAlert.show();
		}

	}
	
	/**
	 * ACTION_CALL dials straight away instead of opening the dialer, so the app needs the
	 * call-phone permission.
	 */
	public void phoneButtonPressed(View view) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(locationPhoneUri);
		startActivity(callIntent);
	}
	
	/**
	 * Builds "start day - end day" text. The start day name is dropped when both ends fall on the
	 * same day. For example, day 6 from 16 to 26 gives "4PM Friday - 2AM Saturday" if day6 and
	 * day7 hold those names.
	 */
	public String createDealTimeString (int dealDay, float dealHourStart, float dealHourEnd) {
		// dealDay is 1-7 for Sunday-Saturday
		// dealHourStart and dealHourEnd are hours as floats that need to be formatted as times

        String dayNameStart = "";
        String dayNameEnd = "";

        switch (dealDay) {
            case 1: dayNameStart = getResources().getString(R.string.day1); break;
            case 2: dayNameStart = getResources().getString(R.string.day2); break;
            case 3: dayNameStart = getResources().getString(R.string.day3); break;
            case 4: dayNameStart = getResources().getString(R.string.day4); break;
            case 5: dayNameStart = getResources().getString(R.string.day5); break;
            case 6: dayNameStart = getResources().getString(R.string.day6); break;
            case 7: dayNameStart = getResources().getString(R.string.day7); break;
        }
        
        // set the other one
        dayNameEnd = dayNameStart;
        
        // change the end day if the end time goes beyond midnight
        if (dealHourEnd > 24) {
            // An end hour past 24 falls on the next day, with Saturday (7) wrapping to Sunday (1).
            // An end of exactly 24 keeps the start day.
            switch (dealDay) {
                case 1: dayNameEnd = getResources().getString(R.string.day2); break;
                case 2: dayNameEnd = getResources().getString(R.string.day3); break;
                case 3: dayNameEnd = getResources().getString(R.string.day4); break;
                case 4: dayNameEnd = getResources().getString(R.string.day5); break;
                case 5: dayNameEnd = getResources().getString(R.string.day6); break;
                case 6: dayNameEnd = getResources().getString(R.string.day7); break;
                case 7: dayNameEnd = getResources().getString(R.string.day1); break;
            }
        }
        // if the days are the same, blank out the first one
        if (dayNameStart == dayNameEnd) {
            // The test compares references, so it holds exactly when dayNameEnd was not reassigned
            // above, meaning the deal ends on the same day.
            dayNameStart = "";
        } 

        // Each time is followed by a space and then its day name, so a blanked start day leaves
        // two spaces before the dash.
        return (formatDisplayTime(dealHourStart) + " " + dayNameStart + " - " + formatDisplayTime(dealHourEnd) + " " + dayNameEnd);
    }
	
	/**
	 * Builds the share text from freshly opened cursors. The "now" test uses the fields set in
	 * onCreate, so a deal already on reads "Now until <end>", and any other deal gets the full
	 * range from createDealTimeString.
	 */
	private String createMessage() {
		Cursor dealCursor = happyhourdb.getDealById(getIntent().getIntExtra("dealID",0));
		Cursor locationCursor = happyhourdb.getLocationById(dealCursor.getInt(dealCursor.getColumnIndex("locationid")));
		Cursor businessCursor = happyhourdb.getBusinessById(locationCursor.getInt(locationCursor.getColumnIndex("businessid")));

		float dHS = dealCursor.getFloat(dealCursor.getColumnIndex("dealhourstart"));
		float dHE = dealCursor.getFloat(dealCursor.getColumnIndex("dealhourend"));

		String messageString = "Join me for Happy Hour?\n\n";

		if ((dealHourStart <= currentHour) && (currentHour < dealHourEnd) && (dealDay == currentDay)) {
			messageString += "WHEN? Now until " + formatDisplayTime(dHE) + "\n\n";
		} else {
			messageString += "WHEN? " + createDealTimeString(dealDay, dHS, dHE) + "\n\n";
		}

		messageString += "WHERE?\n" + businessCursor.getString(businessCursor.getColumnIndex("businessnamedisplay")) + "\n";
		messageString += locationCursor.getString(locationCursor.getColumnIndex("locationaddress")) + "\n";
		messageString += locationCursor.getString(locationCursor.getColumnIndex("locationphone")) + "\n\n";
		messageString += "WHAT? " + dealCursor.getString(dealCursor.getColumnIndex("dealdescription")) + "\n\n";
		messageString += "Source: HappyHour Deals for Android\n" + "http://www.dealsmaker.example/happyhour";
		dealCursor.close();
		locationCursor.close();
		businessCursor.close();
		
		return messageString;
	}

	public void shareButtonPressed (View view) {
    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	// Asks the system to open the chosen share target as its own document task.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Join me for Happy Hour?");
    	intent.putExtra(android.content.Intent.EXTRA_TEXT, createMessage());
    	startActivity(Intent.createChooser(intent, "How do you want to share Happy Hour?"));
	}

	/**
	 * Opens the messaging app with the deal text in the "sms_body" extra; devices without
	 * telephony get an alert instead.
	 */
	public void smsButtonPressed (View view) {
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("sms_body", createMessage());
			startActivity(smsIntent);
		} else {
			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
			mAlert.setMessage("It looks like your device can't send a text message because it doesn't have a telephone.");
			mAlert.setCancelable(false);
			mAlert.setTitle("No Telephone/Text Access");
			mAlert.setNegativeButton("OK", null);
			mAlert.show();
		}
	}
	
	/**
	 * Builds a report e-mail: a prompt line, the full share text, then "Code B:… L:… D:…" holding
	 * the business, location and deal row ids so the rows can be identified.
	 */
	public void fixItButtonPressed(View view) {
		// only send if there is an e-mail app present
		PackageManager packageManager = getPackageManager();
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		List<ResolveInfo> emailApps = packageManager.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if (emailApps.size() > 0) {

			Cursor dealCursor = happyhourdb.getDealById(getIntent().getIntExtra("dealID",0));
			Cursor locationCursor = happyhourdb.getLocationById(dealCursor.getInt(dealCursor.getColumnIndex("locationid")));
			Cursor businessCursor = happyhourdb.getBusinessById(locationCursor.getInt(locationCursor.getColumnIndex("businessid")));

			String messageString = "WHAT NEEDS TO BE FIXED?\n<please type what needs to be fixed here>\n\n";
			messageString += createMessage();
			messageString += "\nCode B:" + businessCursor.getInt(businessCursor.getColumnIndex("_id")) + " L:" + locationCursor.getInt(locationCursor.getColumnIndex("_id")) + " D:" + dealCursor.getInt(dealCursor.getColumnIndex("_id"));
			dealCursor.close();
			locationCursor.close();
			businessCursor.close();

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@dealsmaker.example"} );
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Fix this Happy Hour!");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageString);
			// Any exception from launching the chooser is printed and otherwise ignored, so the
			// screen stays open.
			try {

				startActivity(Intent.createChooser(emailIntent, "Fix Happy Hour"));

			} catch (Exception e) {
				System.out.println(e);
			}
		} else {
			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
			mAlert.setMessage("It looks like your device can't send e-mail.");
			mAlert.setCancelable(false);
			mAlert.setTitle("No eMail Access");
			mAlert.setNegativeButton("OK", null);
			mAlert.show();
		}
       
	}

	/**
	 * Finishes the screen and plays the slide-right animation, the same one the system back key
	 * uses below.
	 */
	public void backButtonPressed(View view) {
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// The transition must be set after super.onBackPressed, which finishes the activity, so it
		// replaces the default exit animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

}
