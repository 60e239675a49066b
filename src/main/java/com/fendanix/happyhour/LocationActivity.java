package com.fendanix.happyhour;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Screen for one location: business name, address, distance, phone and website buttons, and the
 * list of its deals. The location comes from the "locationID" intent extra.
 */
public class LocationActivity extends Activity {

	
	private DBAdapter happyhourdb;
	private DealListAdapter dataAdapter;

	private int currentDay;			// holds the integer value of the current day of the week (1 = Sunday, Monday = 2, etc)
	private int currentHour;		// holds the integer value of the current hour of the day in military notation (12:45pm = 12)

	private Uri locationPhoneUri;
	private Uri locationWebsiteUri;
	
    
    /**
     * Returns true whenever any active network exists. It does not check that the network is
     * actually connected or can reach the internet.
     */
    public boolean hasActiveInternetConnection() {
    	//checks to see if there is an active internet connection (to download/refresh data, for example)
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) { 
            return (true);
        } else {
        	return (false);
        }
    }
	/**
	 * Steps the 1..7 Calendar weekday back by one and wraps Sunday (1) to Saturday (7), so the
	 * value always stays in 1..7.
	 */
	private void adjustDay() {
		if (currentDay == 1) {
			currentDay = 7;	// if it's currently Sunday early AM and Happy Hours are crossing from the night before, we need to mark 
							// the current day as Saturday to view Deals
		} else {
			currentDay--;
		}
	}

	/**
	 * Hours 0 through 6 are treated as a late continuation of the previous day. For example,
	 * Sunday 01:xx gives currentHour 25 and currentDay 7 (Saturday). From hour 7 on, both values
	 * are left as Calendar returns them.
	 */
	private void getCurrentDayTime() {
		// get current day (number) and hour (0-23)
		Calendar c = Calendar.getInstance(); 
		currentHour = c.get(Calendar.HOUR_OF_DAY);
		currentDay = c.get(Calendar.DAY_OF_WEEK);		
		// if it's currently Early AM and Happy Hours are crossing from the night before, we need to mark 
		// the currentHour as an extra to view Deals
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
	 * Worked values: 1600 m is 5249.3 ft, shown as "5,249 feet". 1650 m is 1.025 miles, below the
	 * threshold, so it shows "1 mile". 2000 m is 1.243 miles, shown as "1.2 miles". Exactly 5280
	 * ft still shows in feet.
	 */
	private String formatDistanceFromMeters(float distance) {
		// takes a float distance (in meters) and generates a formatted string: in "feet" up to one mile, otherwise
		// a number with one decimal point followed by "miles".  Distances just above 1 mile (below 1.05) return "1 mile"
		String formattedDistance;
		double oneMileThreshold = 1.05;
		float floatDistance = distance;
		
		// convert meters to feet (for smaller distances), or miles (for large distances): 1 m = 3.28084 ft and 1 mile = 5280 ft
		floatDistance = (float) (floatDistance * 3.28084);		
		DecimalFormat formatMiles = new DecimalFormat("#,###.0");
		DecimalFormat formatFeet = new DecimalFormat("#,###");
		// Only distances strictly over one mile reach the miles branch, so formatMiles never sees
		// a value below 1.
		if (floatDistance > 5280) {
			floatDistance = floatDistance / 5280;
			 // if less than the threshold must adjust to use "mile" instead of "miles" but will just use the case of 1.05+ "miles" to demark the edge
			if (floatDistance < oneMileThreshold) {
				formattedDistance = "1 mile";
			} else {										 
				formattedDistance = formatMiles.format(floatDistance) + " miles";
			}
		} else {
			formattedDistance = formatFeet.format(floatDistance) + " feet";
		}
		
		return formattedDistance;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);		// hide the application title label from the layout
        setContentView(R.layout.activity_location);

        this.getCurrentDayTime();
        
        // add the back button text to offer clue to user of what screen will be returned to
        Button b_btn = (Button)findViewById(R.id.back_button);
        b_btn.setText(getIntent().getCharSequenceExtra("fromIntent"));

        this.happyhourdb = new DBAdapter(this);
        // The database is opened only if it is not already open.
        if (this.happyhourdb.isOpen()) {
        	Log.i("DB", "HappyHour DB is Open");
        } else {
        	Log.i("DB", "HappyHour DB is Closed");
        	this.happyhourdb.open();
        }
        
        // With no "locationID" extra, the lookup uses id 0.
        Cursor locationCursor = this.happyhourdb.getLocationById(getIntent().getIntExtra("locationID", 0));
        // The business row is found through the location row's "businessid" column.
        Cursor businessCursor = this.happyhourdb.getBusinessById(locationCursor.getInt(locationCursor.getColumnIndex("businessid")));
        TextView bn_tv = (TextView)findViewById(R.id.businessname_textview);
        TextView la_tv = (TextView)findViewById(R.id.address_textview);
        TextView lcsz_tv = (TextView)findViewById(R.id.csz_textview);
        TextView ld_tv = (TextView)findViewById(R.id.distance_textview);

        bn_tv.setText(businessCursor.getString(businessCursor.getColumnIndex("businessnamedisplay")));
        la_tv.setText(locationCursor.getString(locationCursor.getColumnIndex("locationaddress")));
        lcsz_tv.setText(locationCursor.getString(locationCursor.getColumnIndex("locationcity")) + ", " + locationCursor.getString(locationCursor.getColumnIndex("locationstate")) + "  " + locationCursor.getString(locationCursor.getColumnIndex("locationpostalcode")) );
        ld_tv.setText("Distance: " + this.formatDistanceFromMeters(locationCursor.getFloat(locationCursor.getColumnIndex("locationdistance"))));
	        
        Button p_btn = (Button)findViewById(R.id.phone_button);
        // The "tel:" scheme is what lets the ACTION_CALL intent in phoneButtonPressed dial this
        // number.
        this.locationPhoneUri = Uri.parse("tel:" + locationCursor.getString(locationCursor.getColumnIndex("locationphone")));
        p_btn.setText(locationCursor.getString(locationCursor.getColumnIndex("locationphone")));
        
        String websiteString = locationCursor.getString(locationCursor.getColumnIndex("locationwebsite"));
        Button w_btn = (Button)findViewById(R.id.website_button);
        // locationWebsiteUri is assigned only in this branch. When there is no website, the button
        // is disabled and blanked so the URI is never used.
        if (websiteString.length() > 0) {
        	this.locationWebsiteUri = Uri.parse(websiteString);        
	        w_btn.setText(R.string.buttonLabelWebsite);
	        w_btn.setEnabled(true);
        } else {
	        w_btn.setText("");        	
	        w_btn.setEnabled(false);
        }
        locationCursor.close();
        businessCursor.close();
        
        this.displayDealListView();
    }
    
    private void displayDealListView() {
        Cursor cursor = this.happyhourdb.getDealsByLocationId(getIntent().getIntExtra("locationID", 0));
		// walk the deals cursor once before handing it to the adapter
		cursor.moveToFirst();
		for (int i=0; i < cursor.getCount(); i++){
			cursor.moveToNext();
		}
		this.dataAdapter = new DealListAdapter(this, cursor, 0);
		ListView listView = (ListView) findViewById(R.id.locationdeal_listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemsCanFocus(true);
		listView.setAdapter(dataAdapter);
		// ListView Item Click Listener:  launch the DealActivity
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// Get the cursor, positioned to the corresponding row in the result set
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);
				// Get the currently selected deal (by _id)
				String d_id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				// Kick off the ActivityIntent to view the currently selected deal
				Intent dealIntent = new Intent("com.fendanix.happyhour.DealActivity");
				// The deal's _id is read as a string and must parse as an int. The request code 1
				// is passed with the launch.
				dealIntent.putExtra("dealID", Integer.parseInt(d_id));
				startActivityForResult (dealIntent, 1);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});

    }


    @Override
    public void onStart() {
        super.onStart();
        // This method will be run each time the activity starts, so we can use it to track page views.
        EasyTracker.getInstance().activityStart(this);

    }

    @Override
    public void onStop() {
    	// Stop the analytics tracking
    	super.onStop();
    	EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The deal list's cursor and the database are released with the screen.
        this.dataAdapter.getCursor().close();
        this.happyhourdb.close();
    }

	
	public void websiteButtonPressed(View view) {
		
		if (this.hasActiveInternetConnection()) {
			// This shows the alert instead of launching a browser when no network is active.
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, this.locationWebsiteUri);
			startActivity(launchBrowser);
		} else {
			AlertDialog.Builder mAlert = new AlertDialog.Builder(LocationActivity.this);
			mAlert.setMessage("It looks like your Internet may not be available right now. Try connecting to the Internet or checking back in a bit.");
		    mAlert.setCancelable(false);
		    mAlert.setTitle("No Internet Access");
		    mAlert.setNegativeButton("OK", null);
		    mAlert.show();

		}
	}
	
	public void phoneButtonPressed(View view) {
		// ACTION_CALL places the call directly rather than opening the dialer, so the app needs
		// the CALL_PHONE permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(locationPhoneUri);
		startActivity(callIntent);
	}
	
	public void backButtonPressed(View view) {
		
		// overridePendingTransition takes effect only when called right after finish(), so these
		// two lines must stay in this order.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-right animation is applied after the default back handling finishes the
		// activity.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

}
