/*
 * Runs the main deals screen: it filters deals in a local SQLite database by day, hour, type, sort
 * and distance, and shows them as a list, as map pins, or as a business-name search. Search
 * choices live in settings row 0. onCreate and onResume read them back, and the menu handlers
 * rewrite them before requerying dealDataCursor. Device or geocoded positions feed
 * checkSetDistances, which starts LocationUpdateIntentService when the rounded position moves;
 * that service's broadcasts drive the status bar and a requery. A chain of AsyncTasks checks a
 * server info file, downloads new data, replaces every business and then recalculates distances.
 */
package com.fendanix.happyhour;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the map info-window click handler and the Play Services connection
 * callback. Location fixes are delivered to MyLocationListener rather than to the activity.
 */
public class MainActivity extends Activity implements GoogleMap.OnInfoWindowClickListener, 
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	/** Location Services Variables **/
	
	// A request to connect to Location Services
    LocationRequest mLocationRequest;
 
    // Stores the current instantiation of the location client in this object
    LocationClient mLocationClient;
	
    // Location Listener
    MyLocationListener mLocationListener;
    
    // Stores the server's last updated date
    Date serverDateLastUpdated;
    
    // Stores the current location
    Location mCurrentLocation;
    
    // Intervals in milliseconds, in seconds, and conversion rates between miles and meters
    private static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * Seconds between requested location updates; the millisecond values passed to
     * mLocationRequest are derived from these second counts.
     */
    public static final int UPDATE_INTERVAL_IN_SECONDS = 120;
    /**
     * 1000 ms * 120 s = 120000 ms between requested fixes. FASTEST_INTERVAL below caps delivery at
     * one fix per 60000 ms.
     */
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 60;
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
	/**
	 * Turns the chosen mile count into meters for the deal query and the map circle: 1 mile
	 * becomes 1609.34 m and 5 miles become 8046.7 m.
	 */
	private static float METERS_PER_MILE = 1609.34f;
    /**
     * This is 180/π, so dividing degrees by it gives radians for the Math.cos calls in
     * annotateMapLocations.
     */
    private static double DEGREES_PER_RADIAN = 57.29577951308232;
    
    
    /** Views **/
    
    // Distance update status views
    Button areaMenu_btn;
    /**
     * These status views replace the AREA button while a distance recalculation is running, and
     * the broadcast receiver updates them.
     */
    RelativeLayout distanceStatus_lo;
    ProgressBar distanceStatus_pb;
    TextView distanceStatus_tv;
    
	// Initialize the original x pos of the menu items so we know where to scroll back to
	private float originalCriteriaXPos = 0;
	
	// Display variables
	private int selectedDay = -1;
	/**
	 * -1 means any hour. Otherwise it is a 24-hour value that keeps counting after midnight, so
	 * 1am is 25, matching the values getCurrentDayTime produces.
	 */
	private int selectedHour = -1;
	/**
	 * Type and sort are stored as the visible menu text, so they must equal entries of typeArray
	 * and sortArray.
	 */
	private String selectedType = "Any";
	private String selectedSort = "Start Time";
	
	// Date and Time variables for the current time
	private int currentDay;
	/**
	 * Filled by getCurrentDayTime. Between midnight and 6am the hour is reported as 24–30 and
	 * currentDay is moved back to the previous day.
	 */
	private int currentHour;
	
	// Holds the currently displayed criteria menu view
	private String currentCriteriaView = "none";
	
	// Array displayed in the day menu
	private CharSequence[] dayArray = {"Any", Html.fromHtml("<b>Today</b>"), "Tomorrow","Sunday", "Monday", 
			"Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	
	// Array displayed in the time menu
	private CharSequence[] timeArray = {"Any", Html.fromHtml("<b>Now</b>"), "4pm", "5pm", "6pm", "7pm", "8pm", "9pm",
			"10pm", "11pm", "12am", "1am"};	

	// Array displayed in the type menu
	private String[] typeArray = {"Any", "Beer", "Wine", "Liquor", "Martini", "Food", "Drink", "Food & Drink", "Other"};
	
	// Array displayed in the sort menu
	private String[] sortArray = {"Start Time", "End Time", "Best Deals", "Name", "Distance"};
			
	// Database connection
	private DBAdapter happyhourdb;

	// Deals matching the current search criteria
	private Cursor dealDataCursor;
	
	// Storing the user's last location so that we only do a distance update if the location has changed
	private Location mSearchLocation = new Location("");
	/**
	 * locationPrev and locationLast are compared after rounding to decide whether distances need
	 * recalculating. A new Location starts at 0,0, and onCreate treats a zero coordinate as unset.
	 */
	private Location locationPrev = new Location("");
	private Location locationLast = new Location("");
	
    // Used to hold the distance of the currently selected distance button
    private int selectedDistanceMiles = 1;
    /**
     * Starts at 1 * 1609.34 = 1609.34 m. It is recomputed whenever selectedDistanceMiles changes
     * so the query radius and the map circle agree.
     */
    private float selectedDistance = selectedDistanceMiles * METERS_PER_MILE;
    /**
     * Index 1–4 of the selected distance button. It is saved in settings and used to restore the
     * miles from that button's label.
     */
    private int selectedDistanceButton = 1;
    
    // To track if this view is being replaced by another view
    private String activityDestination = "none";
    
    // Track whether the distance update is happening
    private Boolean distanceUpdateActive = false;
    
    // Google Analytics
    private GoogleAnalytics gaInstance;
    /**
     * Shared by every handler that reports screen views and search events.
     */
    private Tracker gaTracker;
	
	/**
	 * Setup runs in order: views, the location client, the current day and time, the database copy
	 * and open, restoring settings or writing defaults, the first deal query, analytics, the menu
	 * scroll listener, the list view, and finally the map callout adapter. A database open failure
	 * shows a dialog and returns early, so nothing after that step runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The window feature must be requested before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		
		/*** SETTING UP VIEWS ***/
		
		// Setup the distance status layout
		distanceStatus_lo = (RelativeLayout)findViewById(R.id.distanceStatus_layout);
		distanceStatus_tv = (TextView)findViewById(R.id.distanceStatus_textview);
		areaMenu_btn = (Button)findViewById(R.id.areamenu_button);
		distanceStatus_pb = (ProgressBar)findViewById(R.id.distanceStatus_progressbar);
		
		/*** SETTING UP LOCATION SERVICES ***/
    	
    	// Create a new global location client
        mLocationClient = new LocationClient(this, this, this);
        
        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Use balanced power accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Set the update interval to 2 minutes
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        // Set the fastest update interval to 1 minute
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        
        // This listener only starts receiving fixes after onConnected requests updates with
        // mLocationRequest.
        mLocationListener = new MyLocationListener();
		
		// Computing the current day and hour first lets the menu arrays bold today and now. The
		// menu buttons are set up again once saved settings are restored.
		getCurrentDayTime();
		setupMenuButtons();

		happyhourdb = new DBAdapter(this);

		// Check if the database needs to be copied
		boolean dbExist = happyhourdb.checkDatabaseExists();
		
		// The bundled database is copied only when none exists yet. A copy failure is ignored here
		// and left for the open step to report.
		if (!dbExist) {
			try {
				happyhourdb.copyDatabase();
			} catch (IOException e) {
				// Do nothing if there's an error.
			}
		}
		
		// Open the database
		try {
			// On either SQLite failure the activity shows a dialog, finishes, and returns, so no
			// cursor is ever read from a closed database.
			happyhourdb.open();
		} catch (SQLiteDatabaseLockedException sqlee) {
			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
			mAlert.setMessage("The database cannot be opened. Likely, it's doing a brief update. Try to open the app in 30 seconds.  If this message persists, please contact support.");
			mAlert.setCancelable(false);
			mAlert.setTitle("Database Locked");
			mAlert.setNegativeButton("OK", null);
			mAlert.show();
			this.finish();
			return;
		} catch (SQLiteException sqle) {
			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
			mAlert.setMessage("The database cannot be opened. Please try to open the app again. If the error persists, please contact support. Details: " + sqle.getMessage());
			mAlert.setCancelable(false);
			mAlert.setTitle("Database Error");
			mAlert.setNegativeButton("OK", null);
			mAlert.show();
			this.finish();
			return;
		}
		
		// Setup the initial display layout for the screen if this is the first time it's open.
		
		Cursor settingsCursor = happyhourdb.getSettingsById(0);
		String defaultLat;
		String defaultLon; 
		// No settings row 0 means a first run, so defaults are written: any day, any hour, type
		// Any, sort Start Time, current-location search and distance button 1.
		if (settingsCursor.getCount() == 0) {
			// Set the default location to Ann Arbor
			defaultLat = "42.281";
			defaultLon = "-83.748";
			happyhourdb.insertSettings(0, defaultLat, defaultLon, -1, -1, "Any", "Start Time",
					"Current", "Ann Arbor, MI", 1, "06/01/2013 01:15:00", "System");
			
    		// A new Location reads 0,0, so on a first run locationLast always takes the default
    		// coordinates.
    		if (locationLast.getLatitude() == 0 || locationLast.getLongitude() == 0) {
        		locationLast.setLatitude(Double.parseDouble(defaultLat));
        		locationLast.setLongitude(Double.parseDouble(defaultLon));
    		}
			
		} else {
			// Saved criteria replace the field defaults. The coordinates below are stored as text
			// and parsed back into both remembered locations.
			selectedDay = settingsCursor.getInt(settingsCursor.getColumnIndex("searchday"));
			selectedHour = settingsCursor.getInt(settingsCursor.getColumnIndex("searchtime"));
			selectedType = settingsCursor.getString(settingsCursor.getColumnIndex("searchtype"));
			selectedSort = settingsCursor.getString(settingsCursor.getColumnIndex("sorttype"));
						
    		if (locationPrev.getLatitude() == 0 || locationPrev.getLongitude() == 0) {
        		locationPrev.setLatitude(Double.parseDouble(settingsCursor.getString(settingsCursor.getColumnIndex("lastlat"))));
        		locationPrev.setLongitude(Double.parseDouble(settingsCursor.getString(settingsCursor.getColumnIndex("lastlon"))));
    		}
    		
    		if (locationLast.getLatitude() == 0 || locationLast.getLongitude() == 0) {
        		locationLast.setLatitude(Double.parseDouble(settingsCursor.getString(settingsCursor.getColumnIndex("lastlat"))));
        		locationLast.setLongitude(Double.parseDouble(settingsCursor.getString(settingsCursor.getColumnIndex("lastlon"))));
    		}
			
			// Grab the last location search distance
			selectedDistanceButton = settingsCursor.getInt(settingsCursor.getColumnIndex("locationsearchdistancebutton"));
			// Track which button is selected.
			switch (selectedDistanceButton) {
				// The mile count is parsed from the button's own label, so each distance button's
				// text must be a plain integer. An index outside 1–4 keeps the default of 1 mile.
				case (1): {
					selectedDistanceMiles = Integer.parseInt(((Button)findViewById(R.id.distance01_button)).getText().toString());
					break;
				}
				case (2): {
					selectedDistanceMiles = Integer.parseInt(((Button)findViewById(R.id.distance02_button)).getText().toString());
					break;
				}
				case (3): {
					selectedDistanceMiles = Integer.parseInt(((Button)findViewById(R.id.distance03_button)).getText().toString());
					break;
				}
				case (4): {
					selectedDistanceMiles = Integer.parseInt(((Button)findViewById(R.id.distance04_button)).getText().toString());
					break;
				}
			}
			// Converts the restored miles to meters for the query, for example 2 miles * 1609.34 =
			// 3218.68 m.
			selectedDistance = selectedDistanceMiles * METERS_PER_MILE;
			
			EditText locSearchEditText = (EditText)findViewById(R.id.location_searchbar);
			locSearchEditText.setText(settingsCursor.getString(settingsCursor.getColumnIndex("locationsearchstring")));
			
			Button currentButton = (Button)findViewById(R.id.toggleUseCurrent_button);
			Button allButton = (Button)findViewById(R.id.toggleSearchAll_button);
			// Only the exact value "Current" selects the use-current toggle. Any other stored
			// value selects the search toggle.
			if (settingsCursor.getString(settingsCursor.getColumnIndex("locationsearchtype")).equals("Current")) {
				currentButton.setSelected(true);
				allButton.setSelected(false);
			} else {
				currentButton.setSelected(false);
				allButton.setSelected(true);
			}
		}
		
		setupMenuButtons();
		// The first query uses the restored criteria together with currentDay from
		// getCurrentDayTime.
		dealDataCursor = happyhourdb.getDealsWithCriteria(selectedDay, selectedHour, selectedType, selectedDistance, selectedSort, currentDay);
		
		// Set the Analytics Interval
		GAServiceManager.getInstance().setDispatchPeriod(5);
		
		// Set up Analytics
        gaInstance = GoogleAnalytics.getInstance(this);
        gaTracker = gaInstance.getTracker("UA-00000000-0");
        // Set the app version
        gaTracker.setAppVersion("1.2");
        gaTracker.sendView("main_deal_list");
        // The event label packs every criterion plus the location rounded to two decimals, for
        // example Loc:42.28,-83.75.
        gaTracker.sendEvent("search", "from_create",  "Day:" + selectedDay + " Hour:" + selectedHour +
                " Type:" + selectedType + " Sort:" + selectedSort + " Dist:" + selectedDistanceMiles + " Loc:" +
                String.format("%.2f", locationLast.getLatitude()) + "," +
        		String.format("%.2f", locationLast.getLongitude()), null);
		
		final HorizontalScrollView mainMenu_hsv = (HorizontalScrollView)findViewById(R.id.mainmenu_hsv);
		final RelativeLayout criteria_rl = (RelativeLayout)findViewById(R.id.criteria_view);
		final ListView criteriaListView = (ListView)findViewById(R.id.criteria_listview);
		
		// While the criteria list is open, the list is shifted with the menu bar's horizontal
		// scroll so it stays under its button. Returning false leaves the scroll itself to the
		// view.
		mainMenu_hsv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Check if the criteria view is open
				if(criteria_rl.getVisibility() == View.VISIBLE) {
					// originalCriteriaXPos is recorded by setCriteriaBackground when the list is
					// positioned.
					criteriaListView.setX(originalCriteriaXPos - mainMenu_hsv.getScrollX());
				}
				return false;
			}
		});
		
		// Show the deal count and the hide the views so later the app can detect changes from this startout state
		displayDealCount();
		// All views start hidden so the menu handlers always begin from the same state.
		hideViews();

		// Show the deals list
		this.displayDealListView();
		// The click runs menuListViewPressed, which reveals the menu bar and deal list and marks
		// the list button selected.
		findViewById(R.id.menulistview_button).performClick();
		
	    // Add a listener for the map view
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		
		// Check for missing services
		if (resultCode == ConnectionResult.SERVICE_MISSING || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || resultCode == ConnectionResult.SERVICE_DISABLED) {
		    // Missing, outdated or disabled Play Services get the standard resolution dialog;
		    // other result codes continue silently.
		    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1);
		    dialog.show();
		}
		
		// Info-window taps are routed to this activity's onInfoWindowClick.
		GoogleMap mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.multiple_map)).getMap();

        mMap.setOnInfoWindowClickListener(this);
	        
        // Set custom InfoWindow Adapter
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
        	
		    @Override
		    public View getInfoWindow(Marker marker) {
		        // Returning null keeps the default info-window frame and makes the map ask
		        // getInfoContents for the inner view.
		        return null;
		    }
		
		    @Override
		    public View getInfoContents(Marker marker) {
		
		        View v = getLayoutInflater().inflate(R.layout.location_mapcallout, null);
		 
		        TextView bn_tv = (TextView) v.findViewById(R.id.callout_businessname_textview);
		        TextView sa_tv = (TextView) v.findViewById(R.id.callout_address_textview);
		        TextView csz_tv = (TextView) v.findViewById(R.id.callout_csz_textview);
		        TextView p_tv = (TextView) v.findViewById(R.id.callout_phone_textview);
		        TextView d_tv = (TextView) v.findViewById(R.id.callout_distance_textview);
		 
		        // Getting the database row for the current location
		        Cursor currentLocation = happyhourdb.getLocationById(Integer.parseInt(marker.getTitle()));
		        // The marker title holds the location _id set in annotateMapLocations. The
		        // location row supplies businessid for the business name lookup.
		        Cursor currentBusiness = happyhourdb.getBusinessById(currentLocation.getInt(currentLocation.getColumnIndex("businessid")));
		        
				bn_tv.setText(currentBusiness.getString(currentBusiness.getColumnIndex("businessnamedisplay")));
				sa_tv.setText(currentLocation.getString(currentLocation.getColumnIndex("locationaddress")));
				csz_tv.setText(currentLocation.getString(currentLocation.getColumnIndex("locationcity")) + ", " +
						currentLocation.getString(currentLocation.getColumnIndex("locationstate")) + "  " +
						currentLocation.getString(currentLocation.getColumnIndex("locationpostalcode")));
				p_tv.setText(currentLocation.getString(currentLocation.getColumnIndex("locationphone")));
				
				// Format the distance
				d_tv.setText("Distance: " + formatDistanceFromMeters(Float.parseFloat(currentLocation.getString(currentLocation.getColumnIndex("locationdistance")))));
		 
		        // Returning the view containing InfoWindow contents
		        return v;
		
		    }
        });

	}
	
	/**
	 * Runs after onCreate and after every return to this screen. It reopens the database, rereads
	 * the four search criteria from settings, requeries, re-registers the receiver, refreshes the
	 * menus and area controls, and reconnects the location client. It only offers the weekly
	 * update check when not coming back from one of this screen's own child activities.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Open the database. A new adapter only replaces a closed one: onPause leaves it open when
		// another view opens.
		if (!happyhourdb.isOpen()) {
			happyhourdb = new DBAdapter(this);
		}
		try {
			happyhourdb.open();
		} catch (SQLiteDatabaseLockedException sqlee) {
			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
			mAlert.setMessage("The database cannot be opened. Likely, it's doing a brief update. Try to open the app in 30 seconds.  If this message persists, please contact support.");
			mAlert.setCancelable(false);
			mAlert.setTitle("Database Locked");
			mAlert.setNegativeButton("OK", null);
			mAlert.show();
			this.finish();
			return;
		} catch (SQLiteException sqle) {
			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
			mAlert.setMessage("The database cannot be opened. Please try to open the app again. If the error persists, please contact support. Details: " + sqle.getMessage());
			mAlert.setCancelable(false);
			mAlert.setTitle("Database Error");
			mAlert.setNegativeButton("OK", null); 
			mAlert.show();
			this.finish(); 
			return;
		}
		
		// Time may have passed while paused, so the current day and hour and the bolded menu
		// entries are recomputed.
		getCurrentDayTime();
		
		// Pull the settings manually from the database in case they change in one of the other views
		Cursor settingsCursor = happyhourdb.getSettingsById(0);
		selectedDay = settingsCursor.getInt(settingsCursor.getColumnIndex("searchday"));
		selectedHour = settingsCursor.getInt(settingsCursor.getColumnIndex("searchtime"));
		selectedType = settingsCursor.getString(settingsCursor.getColumnIndex("searchtype"));
		selectedSort = settingsCursor.getString(settingsCursor.getColumnIndex("sorttype"));
		// The distance is not reread from settings; the in-memory selectedDistance is used.
		dealDataCursor = happyhourdb.getDealsWithCriteria(selectedDay, selectedHour, selectedType, selectedDistance, selectedSort, currentDay);
		gaTracker.sendEvent("search", "from_resume",  "Day:" + selectedDay + " Hour:" + selectedHour +
                " Type:" + selectedType + " Sort:" + selectedSort + " Dist:" + selectedDistanceMiles + " Loc:" +
                String.format("%.2f", locationLast.getLatitude()) + "," +
        		String.format("%.2f", locationLast.getLongitude()), null);
		
		// Register the receiver for distance update broadcasts, once: onPause leaves it registered
		// when another view opens.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Only broadcasts with LocationUpdateIntentService.INTENT_FLAG reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(LocationUpdateIntentService.INTENT_FLAG));
		
		// Update the menu button
		setupMenuButtons();
		
		displayDealCount();
		setupDistanceButtons();
		setupLocationButtonLabel();
		setupLocationSearchBackground();
	    // Connecting leads to onConnected, which checks whether distances need updating and
	    // requests periodic fixes again.
	    mLocationClient.connect();
		
	    // A destination other than none means a child activity opened from this screen is
	    // returning. The marker is reset and the update prompt is skipped.
	    if (activityDestination != "none") {
	    	// Returning from another view, so don't check for updates
	    	activityDestination = "none";
	    } else {
	    	// Check to see if the user would like to pull new data
	    	try {
				// This may show the weekly update prompt. A stored date that cannot be parsed
				// raises ParseException, which is only logged.
				autoCheckForUpdates();
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    }
		
	}

	/**
	 * While a child activity is opening, the receiver and database are kept so onResume can reuse
	 * them. Otherwise both are released.
	 */
	@Override
    protected void onPause() {
    	super.onPause();
    	// Unregister the broadcast receiver and close the DB only if this view is not being replaced by another view
    	if (activityDestination == "none") {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			happyhourdb.close();
		}
    }
	
    @Override
    public void onStart() {
        super.onStart();

        // Start the Google Analytics session
        EasyTracker.getInstance().activityStart(this);
    }
    
    /**
     * Location updates are removed before disconnecting because a disconnected client cannot
     * remove them. onResume connects again.
     */
    @Override
    public void onStop() {

        EasyTracker.getInstance().activityStop(this);
 
        if (mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(mLocationListener);
        }

        // After disconnect() is called, the client is considered "dead".
        mLocationClient.disconnect();
        
        super.onStop();
    }
    
    /**
     * Hides the AREA button, shows the searching status and sets distanceUpdateActive, which
     * blocks checkSetDistances until the receiver sees a complete broadcast. The service gets
     * locationLast's coordinates as lastLat and lastLon.
     */
    private void calculateDistances() {
		// DO A DISTANCE CALCULATION
		// Turn off the AREA menu button temporarily while search is in progress
        areaMenu_btn.setVisibility(View.GONE);
		distanceStatus_tv.setText("Searching");
		distanceStatus_lo.setVisibility(View.VISIBLE);
		distanceUpdateActive = true;
		
		// Start IntentService which will run on its own
		Intent serviceIntent = new Intent(MainActivity.this, LocationUpdateIntentService.class);
		Bundle params = new Bundle();
		params.putDouble("lastLat", locationLast.getLatitude());
		params.putDouble("lastLon", locationLast.getLongitude());
		serviceIntent.putExtras(params);
		startService(serviceIntent);		
    }
    
	/**
	 * Returns true whenever ConnectivityManager reports any active network.
	 */
	public boolean hasActiveInternetConnection() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return (activeNetworkInfo != null);
	}
	
	/*
	 * Adjusts the day to show that yesterday happy hours can still exist, especially if a happy hour goes past
	 * midnight.  Examples are a happy hour that starts on Friday night but still exists on Saturday after midnight.
	 */
	private void adjustDay() {
		// Sunday (1) wraps back to Saturday (7); every other day steps back by one.
		if (currentDay == 1) {
			currentDay = 7;
		} else {
			currentDay -= 1;
		}
	}
	
	/*
	 * Gets the current day and time in values like 4pm = 16, and Sunday = 1 so they can be stored in the SQLite db
	 */
	private void getCurrentDayTime() {
		// Set the current hour for 4pm = 16, 5pm = 17, etc.
		Calendar c = Calendar.getInstance(); 
		// HOUR_OF_DAY runs 0–23 and DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday. For example,
		// Saturday at 1:30am becomes hour 25 on Friday (6), Sunday at 12:15am becomes hour 24 on
		// Saturday (7), and 7am is left unchanged.
		currentHour = c.get(Calendar.HOUR_OF_DAY);
		currentDay = c.get(Calendar.DAY_OF_WEEK);

		// Adjust for yesterday's data so it doesn't disappear after midnight.
		// Set the hour for after midnight to be 1am = 25, 2am = 26, etc.
		// Move the day back by one because: Saturday 1am should show (previously) as Friday 25 even though it's technically Saturday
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
		
		// Make sure all the days have the same format
		dayArray[3] = getResources().getString(R.string.day1Mixed);
		// Every day label is reset to plain text first so a bold label from an earlier call does
		// not linger. Day d sits at dayArray index d + 2, after Any, Today and Tomorrow.
		dayArray[4] = getResources().getString(R.string.day2Mixed);
		dayArray[5] = getResources().getString(R.string.day3Mixed);
		dayArray[6] = getResources().getString(R.string.day4Mixed);
		dayArray[7] = getResources().getString(R.string.day5Mixed);
		dayArray[8] = getResources().getString(R.string.day6Mixed);
		dayArray[9] = getResources().getString(R.string.day7Mixed);
		
		// Bold the current day
		switch (currentDay) {
			case 1: {
				dayArray[3] = Html.fromHtml("<b>" + getResources().getString(R.string.day1Mixed) + "</b>");
				break;
			} 
			case 2: {
				dayArray[4] = Html.fromHtml("<b>" + getResources().getString(R.string.day2Mixed) + "</b>");
				break;
			}
			case 3: {
				dayArray[5] = Html.fromHtml("<b>" + getResources().getString(R.string.day3Mixed) + "</b>");
				break;
			}
			case 4: {
				dayArray[6] = Html.fromHtml("<b>" + getResources().getString(R.string.day4Mixed) + "</b>");
				break;
			}
			case 5: {
				dayArray[7] = Html.fromHtml("<b>" + getResources().getString(R.string.day5Mixed) + "</b>");
				break;
			}
			case 6: {
				dayArray[8] = Html.fromHtml("<b>" + getResources().getString(R.string.day6Mixed) + "</b>");
				break;
			}
			case 7: {
				dayArray[9] = Html.fromHtml("<b>" + getResources().getString(R.string.day7Mixed) + "</b>");
				break;
			}
		}
		
		// Bold the current hour
		timeArray[2] = "4pm";
		// Time labels are reset the same way. Hour h sits at index h − 14, so 16 maps to 2 and 25
		// maps to 11; hours below 16 or at 26–30 bold nothing.
		timeArray[3] = "5pm";
		timeArray[4] = "6pm";
		timeArray[5] = "7pm";
		timeArray[6] = "8pm";
		timeArray[7] = "9pm";
		timeArray[8] = "10pm";
		timeArray[9] = "11pm";
		timeArray[10] = "12am";
		timeArray[11] = "1am";
		
		switch (currentHour) {
			case 16: {
				timeArray[2] = Html.fromHtml("<b>4pm</b>");
				break;
			}
			case 17: {
				timeArray[3] = Html.fromHtml("<b>5pm</b>");
				break;
			}
			case 18: {
				timeArray[4] = Html.fromHtml("<b>6pm</b>");
				break;
			}
			case 19: {
				timeArray[5] = Html.fromHtml("<b>7pm</b>");
				break;
			}
			case 20: {
				timeArray[6] = Html.fromHtml("<b>8pm</b>");
				break;
			}
			case 21: {
				timeArray[7] = Html.fromHtml("<b>9pm</b>");
				break;
			}
			case 22: {
				timeArray[8] = Html.fromHtml("<b>10pm</b>");
				break;
			}
			case 23: {
				timeArray[9] = Html.fromHtml("<b>11pm</b>");
				break;
			}
			case 24: {
				timeArray[10] = Html.fromHtml("<b>12am</b>");
				break;
			}
			case 25: {
				timeArray[11] = Html.fromHtml("<b>1am</b>");
				break;
			}
		}
	}
	
	// Format the distance from meters
	private String formatDistanceFromMeters(float distance) {
		// Meters are converted to feet first. For example, 1000 m gives 3280.84 ft, shown as
		// "3,281 feet", and 2000 m gives 6561.68 ft, which is 1.24 miles, shown as "1.2 miles".
		float distanceInFeet = (float)(distance * 3.28084);
		DecimalFormat formatMiles = new DecimalFormat("#,###.0");
		DecimalFormat formatFeet = new DecimalFormat("#,###");
		String formattedDistance;
		
		if (distanceInFeet > 5280) {
			float distanceInMiles = distanceInFeet/5280;
			// Distances just over a mile, below 1.05, read as "1 mile" instead of the formatter's
			// "1.0 miles". For example, 1650 m is 5413 ft, which is 1.025 miles.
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
    
	// DETERMINE IF DISTANCES SHOULD BE CALCULATED
	private void checkSetDistances() {
		// While the business search is open the user may be typing, so no recalculation is
		// started.
		RelativeLayout businessNameSearchView = (RelativeLayout)findViewById(R.id.businessnamesearch_view);
		
        // Check if a distance update is currently happening or if the Business Name Search box is visible.
        // If either of these is true, don't do distance updates because the user may be entering a query
        if (distanceUpdateActive != true && businessNameSearchView.getVisibility() != View.VISIBLE) {

			// Set the previous location to the most recently set last location so we can compare them for the below update (rounded to 4 decimal places)
    		locationPrev.setLatitude(locationLast.getLatitude());
    		locationPrev.setLongitude(locationLast.getLongitude());

    		// Check to see if the user has set the option to use current location
    		// If they did not set the location to be the current location, use the location that's been set by the user
			Cursor deviceSettings = happyhourdb.getSettingsById(0);
			// In current-location mode the client's last fix is used when it exists and is
			// non-zero. Otherwise the stored lastlat and lastlon are kept, which then compare
			// equal and start nothing.
			if (deviceSettings.getString(deviceSettings.getColumnIndex("locationsearchtype")).equals("Current")) {
				// If the toggle button is set to current location, use the user's location, when the
				// client has one
				mCurrentLocation = mLocationClient.getLastLocation();
				if (mCurrentLocation != null && mCurrentLocation.getLatitude() != 0d && mCurrentLocation.getLongitude() != 0d) {
					// The location is non-zero
					locationLast.setLatitude(mCurrentLocation.getLatitude());
					locationLast.setLongitude(mCurrentLocation.getLongitude());
					// The new position is saved so the next start restores it into locationPrev
					// and locationLast.
					happyhourdb.updateLastLatLon(0, String.valueOf(locationLast.getLatitude()), String.valueOf(locationLast.getLongitude()), "System");
				} else {
					locationLast.setLatitude(deviceSettings.getDouble(deviceSettings.getColumnIndex("lastlat")));
					locationLast.setLongitude(deviceSettings.getDouble(deviceSettings.getColumnIndex("lastlon")));					
				}
			} else {
				// If the toggle button is set to search for a location, use that user-defined location
				if (mSearchLocation.getLatitude() != 0d && mSearchLocation.getLongitude() != 0d) {
					// mSearchLocation is filled only by a successful geocodeLocation, so zero
					// coordinates mean nothing has been geocoded yet.
					locationLast.setLatitude(mSearchLocation.getLatitude());
					locationLast.setLongitude(mSearchLocation.getLongitude());
					happyhourdb.updateLastLatLon(0, String.valueOf(locationLast.getLatitude()), String.valueOf(locationLast.getLongitude()), "System");
				} else {
					locationLast.setLatitude(deviceSettings.getDouble(deviceSettings.getColumnIndex("lastlat")));
					locationLast.setLongitude(deviceSettings.getDouble(deviceSettings.getColumnIndex("lastlon")));	
				}
			}
			
	        // Round the previous and last locations to 4 decimal places
	        double locPrevLatTrunc = locationPrev.getLatitude() * 10000d;
	        // Rounding to 4 decimals ignores movement under roughly 11 m of latitude. For example,
	        // 42.28104 and 42.28096 both become 42.2810 and start no recalculation.
	        locPrevLatTrunc = Math.round(locPrevLatTrunc) / 10000d;
	        double locPrevLonTrunc = locationPrev.getLongitude() * 10000d;
	        locPrevLonTrunc = Math.round(locPrevLonTrunc) / 10000d;
	        
	        double locLastLatTrunc = locationLast.getLatitude() * 10000d;
	        locLastLatTrunc = Math.round(locLastLatTrunc) / 10000d;
	        double locLastLonTrunc = locationLast.getLongitude() * 10000d;
	        locLastLonTrunc = Math.round(locLastLonTrunc) / 10000d;
	        
	        // Check if the last location is different than the current location.  This will trigger the distance update only if the location has changed.
	        if (locPrevLatTrunc != locLastLatTrunc || locPrevLonTrunc != locLastLonTrunc) {
	        	// The recalculation starts only when either rounded coordinate differs from the
	        	// previous position.
	        	calculateDistances();
	        }
        }
	}
	
    /**
     * Receives the periodic fixes requested in onConnected. It reads the client's last location
     * instead of the passed one and lets checkSetDistances decide whether to recalculate.
     */
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Report to the UI that the location was updated
            mCurrentLocation = mLocationClient.getLastLocation();
            checkSetDistances();
        }
	}
    
    /**
     * On connect, the current fix is checked once right away, then periodic updates begin with the
     * 2-minute and 1-minute intervals.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Get the current location
        mCurrentLocation = mLocationClient.getLastLocation();
        checkSetDistances();
        // Start the update location updates
        mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);
    }

    @Override
    public void onDisconnected() {
    	// Do nothing
    }
    
    /**
     * Called by Location Services if the attempt to
     * Location Services fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    	// Do nothing
    }
	
    @Override
    public void onLocationChanged(Location location) {
    	// Location updates are handled by MyLocationListener
    }
    
	/**
	 * A broadcast whose complete flag is true ends the update. Any other broadcast reports
	 * progress as progress of totalLocs, for example "30 of 120", with both counts defaulting to 0
	 * when absent.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getBooleanExtra("complete", false)) {
        		distanceStatus_tv.setText("Done");
        		distanceStatus_lo.setVisibility(View.GONE);
        		areaMenu_btn.setVisibility(View.VISIBLE);
        		// Clearing the flag lets the next location change start another recalculation.
        		distanceUpdateActive = false;
        		
        		// Requery the database.
        		dealDataCursor = happyhourdb.getDealsWithCriteria(selectedDay, selectedHour, selectedType, selectedDistance, selectedSort, currentDay);
        		displayDealCount();
        		// After requerying with the new distances, only the list or the map, whichever is
        		// showing, is rebuilt. The business view is left as it is.
        		ListView deal_lv = (ListView)findViewById(R.id.deal_listview);
        		RelativeLayout map_rl = (RelativeLayout)findViewById(R.id.dealmap_view);
        		if (deal_lv.getVisibility() == View.VISIBLE) {
        			displayDealListView();
        		} else if (map_rl.getVisibility() == View.VISIBLE) {
					annotateMapLocations();
        		}
        	} else {
				int progress = intent.getIntExtra("progress", 0);
				int totalLocs = intent.getIntExtra("totalLocs", 0);
            	// The maximum is set from every progress broadcast so the bar follows the
            	// totalLocs the service sends.
            	distanceStatus_pb.setMax(totalLocs);
            	distanceStatus_pb.setProgress(progress);
            	distanceStatus_tv.setText(progress + " of " + totalLocs);
        	}
        }
    };
    
	
	/*** MENU FILTERS & SETTINGS ***/
    
	// Display the About View
    public void aboutButtonPressed(View view) {
		// Marking a destination keeps the database and receiver alive through onPause and skips
		// the update prompt on return. fromIntent carries a name for the view being left.
		activityDestination = "About"; 
		Intent aboutIntent = new Intent("com.fendanix.happyhour.AboutActivity");
		
		ListView deal_lv = (ListView)findViewById(R.id.deal_listview);
		RelativeLayout map_rl = (RelativeLayout)findViewById(R.id.dealmap_view);
		if (deal_lv.getVisibility() == View.VISIBLE) {
			aboutIntent.putExtra("fromIntent", "HappyHours");
		} else if (map_rl.getVisibility() == View.VISIBLE) {
			aboutIntent.putExtra("fromIntent", "Map View");
		} else {
			aboutIntent.putExtra("fromIntent", "Back");	
		}
		
		startActivityForResult(aboutIntent, 1);
   	    // Activity transition
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
    /**
     * A chosen day shows a bold DAY heading with the day name underneath. -1, meaning any day,
     * shows a plain heading with the any string.
     */
    private void setupDayMenuButton() {
    	// Setup the day button
    	Button menuButton = (Button)findViewById(R.id.daymenu_button);
		String buttonString; 
		String selectedDayString = "";
		
		// Bold the label when a specific day is selected
		if (selectedDay >= 0) {
			switch(selectedDay) {
				case (1): {
					selectedDayString = getResources().getString(R.string.day1Mixed);
					break;
				}
				case (2): {
					selectedDayString = getResources().getString(R.string.day2Mixed);
					break;
				}
				case (3): {
					selectedDayString = getResources().getString(R.string.day3Mixed);
					break;
				}
				case (4): {
					selectedDayString = getResources().getString(R.string.day4Mixed);
					break;
				}
				case (5): {
					selectedDayString = getResources().getString(R.string.day5Mixed);
					break;
				}
				case (6): {
					selectedDayString = getResources().getString(R.string.day6Mixed);
					break;
				}
				case (7): {
					selectedDayString = getResources().getString(R.string.day7Mixed);
					break;
				}			
			}
			buttonString = "<b>DAY</b><br /><small>" + selectedDayString + "</small>";
		} else {
			buttonString = "DAY<br /><small>" +  getResources().getString(R.string.any) + "</small>";
		}
    			
		menuButton.setText(Html.fromHtml(buttonString));
    }

    /**
     * Hours map to 12-hour labels, and the after-midnight values 24 and 25 read as 12am and 1am,
     * the same as 0 and 1.
     */
    private void setupTimeMenuButton() {
    	// Setup the time button
    	Button menuButton = (Button)findViewById(R.id.timemenu_button);
		String buttonString; 
		String selectedHourString = "";
		
		// Bold the label when a specific time is selected
		if (selectedHour >= 0) {
			switch(selectedHour) {
				case (0): {
					selectedHourString = "12am";
					break;
				}
				case (1): {
					selectedHourString = "1am";
					break;
				}
				case (2): {
					selectedHourString = "2am";
					break;
				}
				case (3): {
					selectedHourString = "3am";
					break;
				}
				case (4): {
					selectedHourString = "4am";
					break;
				}
				case (5): {
					selectedHourString = "5am";
					break;
				}
				case (6): {
					selectedHourString = "6am";
					break;
				}
				case (7): {
					selectedHourString = "7am";
					break;
				}
				case (8): {
					selectedHourString = "8am";
					break;
				}
				case (9): {
					selectedHourString = "9am";
					break;
				}
				case (10): {
					selectedHourString = "10am";
					break;
				}
				case (11): {
					selectedHourString = "11am";
					break;
				}
				case (12): {
					selectedHourString = "12pm";
					break;
				}
				case (13): {
					selectedHourString = "1pm";
					break;
				}
				case (14): {
					selectedHourString = "2pm";
					break;
				}
				case (15): {
					selectedHourString = "3pm";
					break;
				}
				case (16): {
					selectedHourString = "4pm";
					break;
				}
				case (17): {
					selectedHourString = "5pm";
					break;
				}
				case (18): {
					selectedHourString = "6pm";
					break;
				}
				case (19): {
					selectedHourString = "7pm";
					break;
				}
				case (20): {
					selectedHourString = "8pm";
					break;
				}
				case (21): {
					selectedHourString = "9pm";
					break;
				}
				case (22): {
					selectedHourString = "10pm";
					break;
				}
				case (23): {
					selectedHourString = "11pm";
					break;
				}
				case (24): {
					selectedHourString = "12am";
					break;
				}
				case (25): {
					selectedHourString = "1am";
					break;
				}
			}
			
			buttonString = "<b>TIME</b><br /><small>" + selectedHourString + "</small>";
		} else {
			buttonString = "TIME<br /><small>" +  getResources().getString(R.string.any) + "</small>";
		}
    			
		menuButton.setText(Html.fromHtml(buttonString));
    }
    
    private void setupTypeMenuButton() {
    	// Setup the type button
    	Button menuButton = (Button)findViewById(R.id.typemenu_button);
		String buttonString; 
		
		// Truncate the "Food & Drink" string so it doesn't break the layout
		if (selectedType.equals("Food & Drink")) {
			// "Food & Drink" is shortened to F&D to fit the 75dp button.
			buttonString = "<b>TYPE</b><br /><small>F&D</small>";
		} else if (!selectedType.equals("Any")) {
			buttonString = "<b>TYPE</b><br /><small>" + selectedType + "</small>";
		} else {
			buttonString = "TYPE<br /><small>Any</small>";
		}
				
		menuButton.setText(Html.fromHtml(buttonString));
    }

    private void setupSortMenuButton() {
    	// Setup the sort button
    	Button menuButton = (Button)findViewById(R.id.sortmenu_button);
		String buttonString; 
		
		// The default sort, Start Time, is the only one shown without a bold heading.
		if (!selectedSort.equals("Start Time")) {
			buttonString = "<b>SORT</b><br /><small>" + selectedSort + "</small>";
		} else {
			buttonString = "SORT<br /><small>Start Time</small>";
		}
				
		menuButton.setText(Html.fromHtml(buttonString));
    }

    // Set up all four of the menu buttons
    private void setupMenuButtons() {
    	setupDayMenuButton();
    	setupTimeMenuButton();
    	setupTypeMenuButton();
    	setupSortMenuButton();
    }
    
    /**
     * Places the criteria list under its menu button, colors it by criterion, and sizes its height
     * from the row count. The chosen X is saved for the scroll listener set up in onCreate.
     */
    @SuppressLint("NewApi")
	public void setCriteriaBackground(String viewName) {
		HorizontalScrollView mainMenu_hsv = (HorizontalScrollView)findViewById(R.id.mainmenu_hsv);
		ListView criteriaListView = (ListView)findViewById(R.id.criteria_listview);
		// Lists longer than nine rows are cut to nine rows of height and scroll inside the list.
		final int maxRowCount = 9;
		int rowCount = 0;

		// Width of a menu button
        float MENU_ITEM_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75f, getResources().getDisplayMetrics()); 
        // Create the height of the rows in the criteria menu
		final float ROW_HEIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38f, getResources().getDisplayMetrics());
		// Create a small adjustment value because of the border width so the menu aligns properly under its label
		final float MENU_ADJUSTMENT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
		
		// Setup the initial menu positions based on the current scroll position of the main menu
		final float menuPosition1 = (1 * MENU_ITEM_WIDTH) - MENU_ADJUSTMENT - mainMenu_hsv.getScrollX(); 
		// Each menu button is 75dp wide, so the list for criterion n starts at n buttons in, less
		// a 4dp border, less the bar's current scroll. At density 2 with no scroll, the time list
		// sits at 2*150 − 8 = 292 px.
		final float menuPosition2 = (2 * MENU_ITEM_WIDTH) - MENU_ADJUSTMENT - mainMenu_hsv.getScrollX();
		final float menuPosition3 = (3 * MENU_ITEM_WIDTH) - MENU_ADJUSTMENT - mainMenu_hsv.getScrollX();
		final float menuPosition4 = (4 * MENU_ITEM_WIDTH) - MENU_ADJUSTMENT - mainMenu_hsv.getScrollX();

		// Set the criteria background color and position
		if(viewName == "day") {
			criteriaListView.setX(menuPosition1);
			rowCount = dayArray.length;
	    	int sdk = Build.VERSION.SDK_INT;
	    	// setBackground exists from API 16. Older devices use setBackgroundDrawable, which is
	    	// why the NewApi lint warning is suppressed.
	    	if (sdk < 16) {
	    		criteriaListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.a_bgmenublue));
	    	} else {
	    		criteriaListView.setBackground(getResources().getDrawable(R.drawable.a_bgmenublue));
	    	}
		} else if(viewName == "time") {
			criteriaListView.setX(menuPosition2);
			rowCount = timeArray.length;
	    	int sdk = Build.VERSION.SDK_INT;
	    	if (sdk < 16) {
	    		criteriaListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.a_bgmenugreen));
	    	} else {
	    		criteriaListView.setBackground(getResources().getDrawable(R.drawable.a_bgmenugreen));
	    	}
		} else if(viewName == "type") {
			criteriaListView.setX(menuPosition3);
			rowCount = typeArray.length;
	    	int sdk = Build.VERSION.SDK_INT;
	    	if (sdk < 16) {
	    		criteriaListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.a_bgmenuorange));
	    	} else {
	    		criteriaListView.setBackground(getResources().getDrawable(R.drawable.a_bgmenuorange));
	    	}
		} else if(viewName == "sort") {
			rowCount = sortArray.length;
	    	int sdk = Build.VERSION.SDK_INT;
	    	if (sdk < 16) {
	    		criteriaListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.a_bgmenured));
	    	} else {
	    		criteriaListView.setBackground(getResources().getDrawable(R.drawable.a_bgmenured));
	    	}
			criteriaListView.setX(menuPosition4);
		}
		
		// The menu bar's touch listener moves the list relative to this recorded X.
		originalCriteriaXPos = criteriaListView.getX();
		
		// Set the proper height of the criteria view based on the number of rows in the list
		float tableHeight = maxRowCount * ROW_HEIGHT;
		// Set the height of the list
		if (rowCount < maxRowCount) {
			// Only lists shorter than nine rows shrink the height. For example, sort has 5 rows:
			// 5*38 + 7 = 197dp, while day has 10 rows and is capped at 9*38 + 7 = 349dp.
			tableHeight = rowCount * ROW_HEIGHT;
		}
		// Add a small amount of padding at the bottom of the list
		final float TABLE_PADDING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, getResources().getDisplayMetrics()); 
		tableHeight += TABLE_PADDING;
		
		// Changing the height in place only takes effect after requestLayout.
		ViewGroup.LayoutParams params = criteriaListView.getLayoutParams();
		params.height = (int)tableHeight;
		criteriaListView.requestLayout();
	}

	// Close the criteria and show the view below it
    public void criteriaButtonPressed(View view) {
    	hideCriteria();
    }
    
    /**
     * Hides the criteria panel only when it is showing, playing slide_up as it goes.
     */
    public void hideCriteria() {
    	// Check which menu item is displayed
		RelativeLayout criteriaView = (RelativeLayout)findViewById(R.id.criteria_view);
		if (criteriaView.getVisibility() == View.VISIBLE) {

			// Hide the view below with an animation
			Animation hideViewAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
			criteriaView.startAnimation(hideViewAnimation);
			criteriaView.setVisibility(View.GONE);
		}
    }
    
    /**
     * Both panels are always closed first, so tapping the button of the panel that is open leaves
     * everything closed, and tapping a different button swaps panels.
     */
    public void showHideCriteriaView(String viewName) {
    	hideLocationCriteria();
    	hideCriteria();
    	RelativeLayout criteriaLocationView;
    	ListView criteriaListView;
    	
    	// True for day, time, type and sort, and also for area when area is already the open
    	// panel. It is false only when area is being opened, which takes the location-panel
    	// branch.
    	if(currentCriteriaView != "none" && currentCriteriaView == "area" || viewName != "area") {
    		// The same button tapped twice only resets the name to none; the panel was already
    		// closed above.
    		if(currentCriteriaView != "none" && currentCriteriaView == viewName) {
    			if(viewName == "day" && currentCriteriaView == "day") currentCriteriaView = "none";
    			if(viewName == "time" && currentCriteriaView == "time") currentCriteriaView = "none";
    			if(viewName == "type" && currentCriteriaView == "type") currentCriteriaView = "none";
    			if(viewName == "sort" && currentCriteriaView == "sort") currentCriteriaView = "none";
    			if(viewName == "area" && currentCriteriaView == "area") currentCriteriaView = "none";
    		} else {
				// The list rows come from the arrays rebuilt by getCurrentDayTime, so today and
				// now show in bold.
				currentCriteriaView = viewName;
				ArrayAdapter<CharSequence> adapt;
				
				// Setup the data displayed in the list view and allow the user to click an item to make a selection
				criteriaListView = (ListView)findViewById(R.id.criteria_listview);
				
				if(currentCriteriaView == "day") {
					adapt = new ArrayAdapter<CharSequence>(this, R.layout.menu_list, dayArray);
					criteriaListView.setAdapter(adapt);
				} else if (currentCriteriaView == "time") {
					adapt = new ArrayAdapter<CharSequence>(this, R.layout.menu_list, timeArray);
					criteriaListView.setAdapter(adapt);
				} else if (currentCriteriaView == "type") {
					// Type and sort hold plain Strings, so they need their own ArrayAdapter type.
					ArrayAdapter<String> adaptStr;
					adaptStr = new ArrayAdapter<String>(this, R.layout.menu_list, typeArray);
					criteriaListView.setAdapter(adaptStr);
				} else if (currentCriteriaView == "sort") {
					ArrayAdapter<String> adaptStr;
					adaptStr = new ArrayAdapter<String>(this, R.layout.menu_list, sortArray);
					criteriaListView.setAdapter(adaptStr);
				}
				
				// Setup the color of the criteria background
				setCriteriaBackground(viewName);
				
				// Check which menu item is displayed
				RelativeLayout criteriaView = (RelativeLayout)findViewById(R.id.criteria_view);

				// Hide the view below with an animation
				Animation hideViewAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
				// The slide_down animation started after this one is the one that plays as the
				// panel becomes visible.
				criteriaView.startAnimation(hideViewAnimation);
				criteriaView.setVisibility(View.VISIBLE);
	
				// Show the view below with an animation
				Animation showViewAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
				criteriaView.startAnimation(showViewAnimation);
				
				// Add event handler for the list view
				criteriaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
			            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		            	// Row positions are turned into criteria values, then the whole search is
		            	// saved, requeried and redrawn, and the panel closes.
		            	if(currentCriteriaView == "day") {
				        	// Day rows: 0 is any (-1), 1 is today, 2 is tomorrow, and 3–9 are
				        	// Sunday to Saturday, each position − 2.
				        	if (position == 0) {
				            	selectedDay = -1;
				        	} else if (position == 1) {
				            	selectedDay = currentDay;
				        	} else if (position == 2) {
				        		// Wrap from Saturday to Sunday
				        		selectedDay = currentDay == 7 ? 1 : currentDay + 1;
				        	} else if (position == 3) {
				        		selectedDay = 1;
				        	} else if (position == 4) {
				        		selectedDay = 2;
				        	} else if (position == 5) {
				        		selectedDay = 3;
				        	} else if (position == 6) {
				        		selectedDay = 4;				        		
				        	} else if (position == 7) {
				        		selectedDay = 5;
				        	} else if (position == 8) {
				        		selectedDay = 6;				        		
				        	} else if (position == 9) {
				        		selectedDay = 7;				        		
				        	}
				        	gaTracker.sendEvent("search_change", "day",  String.valueOf(selectedDay), null);
				    		setupDayMenuButton();
		            	} else if(currentCriteriaView == "time") {
				        	// Time rows: 0 is any (-1), 1 is now, which may be a morning hour such
				        	// as 10 or a late value up to 30, and 2–11 are hours 16–25, each
				        	// position + 14.
				        	if (position == 0) {
				            	selectedHour = -1;
				        	} else if (position == 1) {
				            	selectedHour = currentHour;
				        	} else if (position == 2) {
				        		selectedHour = 16;
				        	} else if (position == 3) {
				        		selectedHour = 17;
				        	} else if (position == 4) {
				        		selectedHour = 18;
				        	} else if (position == 5) {
				        		selectedHour = 19;
				        	} else if (position == 6) {
				        		selectedHour = 20;
				        	} else if (position == 7) {
				        		selectedHour = 21;
				        	} else if (position == 8) {
				        		selectedHour = 22;
				        	} else if (position == 9) {
				        		selectedHour = 23;
				        	} else if (position == 10) {
				        		selectedHour = 24;
				        	} else if (position == 11) {
				        		selectedHour = 25;
				        	}
				        	gaTracker.sendEvent("search_change", "time",  String.valueOf(selectedHour), null);
				    		setupTimeMenuButton();
		            	} else if(currentCriteriaView == "type") {
				            // The row text becomes the stored type, so query values always equal
				            // typeArray entries.
				            selectedType = listView.getItemAtPosition(position).toString();
				            gaTracker.sendEvent("search_change", "type",  String.valueOf(selectedType), null);
				    		setupTypeMenuButton();
		            	} else if(currentCriteriaView == "sort") {
				            selectedSort = listView.getItemAtPosition(position).toString();
				            gaTracker.sendEvent("search_change", "sort",  String.valueOf(selectedSort), null);
				    		setupSortMenuButton();
		            	}
		            	
		            	// Save the last search
	            		happyhourdb.updateLastSearch(0, selectedDay, selectedHour, selectedType, selectedSort, "User");
				        // Requery the database
					    dealDataCursor = happyhourdb.getDealsWithCriteria(selectedDay, selectedHour, selectedType, selectedDistance, selectedSort, currentDay);					    
		            	gaTracker.sendEvent("search", "from_criteria",  "Day:" + selectedDay + " Hour:" + selectedHour +
		                        " Type:" + selectedType + " Sort:" + selectedSort + " Dist:" + selectedDistanceMiles + " Loc:" +
		                        String.format("%.2f", locationLast.getLatitude()) + "," +
		                		String.format("%.2f", locationLast.getLongitude()), null);
				        // Show the count
				        displayDealCount();
				        
				        ListView deal_lv = (ListView)findViewById(R.id.deal_listview);
				        RelativeLayout map_rl = (RelativeLayout)findViewById(R.id.dealmap_view);
				        // Only the view that is showing is rebuilt; the business search view does
				        // not use these criteria.
				        if (deal_lv.getVisibility() == View.VISIBLE) {
								displayDealListView();
				        } else if (map_rl.getVisibility() == View.VISIBLE) {
							annotateMapLocations();
				        }
				        
				        // Resetting the name means the next tap on the same button opens the panel
				        // instead of treating it as a close.
				        currentCriteriaView = "none";
				        
		            	hideCriteria();
		            }
		        });
    		}
    	} else {
			// Opens the location panel; its toggles and distance buttons call the handlers further
			// below.
			currentCriteriaView = viewName;
			
			// Check which menu item is displayed
			criteriaLocationView = (RelativeLayout)findViewById(R.id.locationCriteria_view);

			// Hide the view below with an animation
			Animation hideViewAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
			criteriaLocationView.startAnimation(hideViewAnimation);
			criteriaLocationView.setVisibility(View.VISIBLE);

			// Show the view below with an animation
			Animation showViewAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
			criteriaLocationView.startAnimation(showViewAnimation);
			
			// Setup the GUI
			Button toggleSearchAll_btn = (Button)findViewById(R.id.toggleSearchAll_button);
    		// Searching by place needs the geocoder and so a network. Offline, the search toggle
    		// is disabled and greyed, and current-location mode still works.
    		if (hasActiveInternetConnection()) {
				// Enable all buttons if there is Internet available
    			toggleSearchAll_btn.setEnabled(true);
    			toggleSearchAll_btn.setTextColor(Color.parseColor("#FFFFFF"));
    		} else {
    			toggleSearchAll_btn.setEnabled(false);
    			toggleSearchAll_btn.setTextColor(Color.parseColor("#999999"));
    			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
    			mAlert.setMessage("It looks like your device may not be connected to the Internet. You can only search by current location until Internet access is turned on.");
    			mAlert.setCancelable(false);
    			mAlert.setTitle("Internet Disabled");
    			mAlert.setNegativeButton("OK", null);
    			mAlert.show();
    		}
    	}
    }

    // Pull up the day menu view
    public void dayButtonPressed(View view) {
    	showHideCriteriaView("day");
    }
    
	// Pull up the time menu view
    public void timeButtonPressed(View view) {
    	showHideCriteriaView("time");
    }
    
    // Pull up the type menu view
    public void typeButtonPressed(View view) {
    	showHideCriteriaView("type");
    }
    
    // Pull up the search by area menu view
    public void areaButtonPressed(View view) {
    	showHideCriteriaView("area");
    }
    
    // Pull up the sort menu view
    public void sortButtonPressed(View view) {
    	showHideCriteriaView("sort");
    }
    
	// Close the locationCriteria and show the view below it
    public void hideLocationCriteria() {
    	// Check which menu item is displayed
		RelativeLayout criteriaLocationView = (RelativeLayout)findViewById(R.id.locationCriteria_view);
		// Besides hiding the panel, this closes any keyboard left open by the location search bar.
		if (criteriaLocationView.getVisibility() == View.VISIBLE) {

			// Hide the view below with an animation
			Animation hideViewAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
			criteriaLocationView.startAnimation(hideViewAnimation);
			criteriaLocationView.setVisibility(View.GONE);
			
			// Close the keyboard if it's open
			
			EditText locationSearchBar = (EditText) findViewById(R.id.location_searchbar);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(locationSearchBar.getWindowToken(), 0);
		}
    }
    
	// Change the toggles in the location criteria view
    public void toggleButtonPressed(View view) {
    	// LOG TO DATABASE LAST SEARCH LOCATION
		EditText locationSearchEditText = (EditText) findViewById(R.id.location_searchbar);
		// The toggle's tag is saved as locationsearchtype, where "Current" means use the device
		// position. The search text and distance button are saved with it, and both refresh
		// methods reread this row.
		happyhourdb.updateLastLocSearch(0, (String) view.getTag(), locationSearchEditText.getText().toString(), selectedDistanceButton, "User");
		
		setupLocationButtonLabel();
		setupLocationSearchBackground();
    }
    
    // Set up the location AREA menu label
    public void setupLocationButtonLabel() {
		// Current-location mode shows the radius, for example "1 Mile" or "5 Miles". Search mode
		// shows a bold Search label.
		Cursor deviceSettings = happyhourdb.getSettingsById(0);
		Button menuButton = (Button)findViewById(R.id.areamenu_button);
		String buttonString; 
		
		if (deviceSettings.getString(deviceSettings.getColumnIndex("locationsearchtype")).equals("Current")) {
			// If the toggle button is set to current location, show the distance
			String milesString = " Miles";
			if(selectedDistanceMiles == 1) {
				milesString = " Mile";
			}
			buttonString = "AREA<br /><small>" + selectedDistanceMiles + milesString + "</small>";
		} else {
			// If the toggle button is set to search for a location, show the word Search in the button
			buttonString = "<b>AREA</b><br /><small>Search</small>";
		}
		menuButton.setText(Html.fromHtml(buttonString));
    }
    
    // Set up the background of the location criteria panel Current/Search by Area
    public void setupLocationSearchBackground() {
		Cursor deviceSettings = happyhourdb.getSettingsById(0);
		Button btnCurrent = (Button)findViewById(R.id.toggleUseCurrent_button);
		Button btnSearch = (Button)findViewById(R.id.toggleSearchAll_button);
		EditText locationSearchBar = (EditText)findViewById(R.id.location_searchbar);
		ImageView locationSearchImageView = (ImageView)findViewById(R.id.searchlocation_imageview);
		ImageButton locationSearchClearButton = (ImageButton)findViewById(R.id.searchlocationclear_button);
		Button locationBackgroundButton = (Button)findViewById(R.id.locationBackground_button);
		ViewGroup.LayoutParams params = locationBackgroundButton.getLayoutParams();
		
		int BACKGROUND_HEIGHT;
		
		// The panel background is 140dp without the search bar and 180dp with it, leaving room for
		// the bar, its icon and its clear button.
		if (deviceSettings.getString(deviceSettings.getColumnIndex("locationsearchtype")).equals("Current")) {
			// If the toggle button is set to current location, hide the search bar
			btnCurrent.setSelected(true);
			btnSearch.setSelected(false);
			locationSearchBar.setVisibility(View.GONE);
			locationSearchImageView.setVisibility(View.GONE);
			locationSearchClearButton.setVisibility(View.GONE);
			// Adjust the buttons and background to make them the correct size
			BACKGROUND_HEIGHT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140f, getResources().getDisplayMetrics());
			params.height = BACKGROUND_HEIGHT;
		} else {
			// If the toggle button is set to search for a location, show the search bar
			btnCurrent.setSelected(false);
			btnSearch.setSelected(true);
			locationSearchBar.setVisibility(View.VISIBLE);
			locationSearchImageView.setVisibility(View.VISIBLE);
			locationSearchClearButton.setVisibility(View.VISIBLE);
			// Adjust the buttons and background to make them the correct size
			BACKGROUND_HEIGHT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, getResources().getDisplayMetrics());
			params.height = BACKGROUND_HEIGHT;
		}
		locationBackgroundButton.requestLayout();
    }
    
	// Change the distance in the location criteria view
    public void distanceButtonPressed(View view) {
    	// The label gives the miles and the tag gives the button index. For example, a label of 5
    	// sets 5 * 1609.34 = 8046.7 m. The current toggle's tag is saved back with them so
    	// settings stay complete.
    	Button selectedButton = (Button)view;
        selectedDistanceMiles = Integer.parseInt(selectedButton.getText().toString());
        selectedDistance = selectedDistanceMiles * METERS_PER_MILE;
        selectedDistanceButton = Integer.parseInt((String)view.getTag());
        
    	EditText locationSearchEditText = (EditText) findViewById(R.id.location_searchbar);
    	Button currentButton = (Button)findViewById(R.id.toggleUseCurrent_button);
    	String selectedToggle;
    	if (currentButton.isSelected()) {
    		selectedToggle = currentButton.getTag().toString();
    	} else {
    		Button allButton = (Button)findViewById(R.id.toggleSearchAll_button);
    		selectedToggle = allButton.getTag().toString();
    	}
    	
		happyhourdb.updateLastLocSearch(0, selectedToggle, locationSearchEditText.getText().toString(), selectedDistanceButton, "User");
        
		setupDistanceButtons();
        setupLocationButtonLabel();

        // Requery the database
        dealDataCursor = happyhourdb.getDealsWithCriteria(selectedDay, selectedHour, selectedType, selectedDistance, selectedSort, currentDay);
		// The deals are requeried with the new radius before the search event is logged and the
		// count is shown.
		gaTracker.sendEvent("search", "from_distance",  "Day:" + selectedDay + " Hour:" + selectedHour +
                " Type:" + selectedType + " Sort:" + selectedSort + " Dist:" + selectedDistanceMiles + " Loc:" +
                String.format("%.2f", locationLast.getLatitude()) + "," +
        		String.format("%.2f", locationLast.getLongitude()), null);
		gaTracker.sendEvent("search_change", "distance",  String.valueOf(selectedDistanceMiles), null);
        displayDealCount();
        
        ListView deal_lv = (ListView)findViewById(R.id.deal_listview);
        RelativeLayout map_rl = (RelativeLayout)findViewById(R.id.dealmap_view);
        // The open list or map is redrawn so the new radius and circle take effect at once.
        if (deal_lv.getVisibility() == View.VISIBLE) {
				displayDealListView();
        } else if (map_rl.getVisibility() == View.VISIBLE) {
			annotateMapLocations();
        }
    }
    
    public void setupDistanceButtons() {
        Button btn1 = (Button)findViewById(R.id.distance01_button);
        Button btn2 = (Button)findViewById(R.id.distance02_button);
        Button btn3 = (Button)findViewById(R.id.distance03_button);
        Button btn4 = (Button)findViewById(R.id.distance04_button);
        ImageView img1 = (ImageView)findViewById(R.id.distance01_imageview);
        ImageView img2 = (ImageView)findViewById(R.id.distance02_imageview);
        ImageView img3 = (ImageView)findViewById(R.id.distance03_imageview);
        ImageView img4 = (ImageView)findViewById(R.id.distance04_imageview);
		
		// The selected button gets the selected image and dark text, and the other three revert.
		// Any index outside 1–4 leaves the buttons as they were.
		switch (selectedDistanceButton) {
			case (1): {
				img1.setImageResource(R.drawable.a_distanceselected);
				img2.setImageResource(R.drawable.a_distanceunselected);
				img3.setImageResource(R.drawable.a_distanceunselected);
				img4.setImageResource(R.drawable.a_distanceunselected);
				btn1.setTextColor(Color.parseColor("#501555"));
				btn2.setTextColor(Color.parseColor("#FFFFFF"));
				btn3.setTextColor(Color.parseColor("#FFFFFF"));
				btn4.setTextColor(Color.parseColor("#FFFFFF"));
				break;
			}
			case (2): {
				img1.setImageResource(R.drawable.a_distanceunselected);
				img2.setImageResource(R.drawable.a_distanceselected);
				img3.setImageResource(R.drawable.a_distanceunselected);
				img4.setImageResource(R.drawable.a_distanceunselected);
				btn1.setTextColor(Color.parseColor("#FFFFFF"));
				btn2.setTextColor(Color.parseColor("#501555"));
				btn3.setTextColor(Color.parseColor("#FFFFFF"));
				btn4.setTextColor(Color.parseColor("#FFFFFF"));
				break;
			}
			case (3): {
				img1.setImageResource(R.drawable.a_distanceunselected);
				img2.setImageResource(R.drawable.a_distanceunselected);
				img3.setImageResource(R.drawable.a_distanceselected);
				img4.setImageResource(R.drawable.a_distanceunselected);
				btn1.setTextColor(Color.parseColor("#FFFFFF"));
				btn2.setTextColor(Color.parseColor("#FFFFFF"));
				btn3.setTextColor(Color.parseColor("#501555"));
				btn4.setTextColor(Color.parseColor("#FFFFFF"));
				break;
			}
			case (4): {
				img1.setImageResource(R.drawable.a_distanceunselected);
				img2.setImageResource(R.drawable.a_distanceunselected);
				img3.setImageResource(R.drawable.a_distanceunselected);
				img4.setImageResource(R.drawable.a_distanceselected);
				btn1.setTextColor(Color.parseColor("#FFFFFF"));
				btn2.setTextColor(Color.parseColor("#FFFFFF"));
				btn3.setTextColor(Color.parseColor("#FFFFFF"));
				btn4.setTextColor(Color.parseColor("#501555"));
				break;
			}
		}
    }
    
	// Translate a location search to latitude and longitude coordinates, using the first match
	public boolean geocodeLocation() {
		// Asks the platform geocoder for up to five matches in the default locale and keeps the
		// first. Returns false after the not-found dialog, and also after an IOException, which
		// shows no dialog.
		boolean geocodeSuccess = false;
		
		EditText locationSearchBar = (EditText) findViewById(R.id.location_searchbar);
        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());

        try {
        	List<Address> addresses = geoCoder.getFromLocationName(locationSearchBar.getText().toString(), 5);
        	if (addresses.size() > 0) {
				mSearchLocation.setLatitude(addresses.get(0).getLatitude());
				mSearchLocation.setLongitude(addresses.get(0).getLongitude());
				geocodeSuccess = true;
			} else {
				AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
				mAlert.setMessage("The location " + locationSearchBar.getText().toString() + " could not be found. Please try a different search.");
				mAlert.setCancelable(false);
				mAlert.setTitle("Not Found");
				mAlert.setNegativeButton("OK", null);
				mAlert.show();
			}
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return geocodeSuccess;
	}

    /**
     * The AREA button click runs showHideCriteriaView("area"), which closes the open area panel.
     * Search mode then recalculates only after a successful geocode; current mode recalculates
     * directly.
     */
    public void locationSearchButtonPressed(View view) {
		Cursor deviceSettings = happyhourdb.getSettingsById(0);

		// Close the location view
        areaMenu_btn.performClick();
        // Was the toggle button set to current location or search?
        
		if (!deviceSettings.getString(deviceSettings.getColumnIndex("locationsearchtype")).equals("Current")) {
			// If the toggle button is set to search for a location, geocode the location entry
			if (geocodeLocation()) {
				checkSetDistances();
			}
		} else {
			checkSetDistances();
		}
    }
    
    public void searchClearButtonPressed(View view) {
        EditText business_searchbar = (EditText)findViewById(R.id.business_searchbar);
        // Clearing the text fires the business search watcher, which refilters the list with the
        // empty text.
        business_searchbar.setText("");
    }

    public void searchLocationClearButtonPressed(View view) {
        EditText location_searchbar = (EditText)findViewById(R.id.location_searchbar);
        location_searchbar.setText("");
    }

    /*** SHOWING BUSINESS AND DEAL RECORDS ***/
    
	private SimpleCursorAdapter dataAdapter;
	/**
	 * Kept so the watcher from an earlier opening can be removed before a new one is added.
	 */
	private TextWatcher businessSearchWatcher;

    /**
     * Binds all businesses to the business list, expands single-location rows to their city, opens
     * a detail page on tap, and refilters by name as the search text changes.
     */
    private void displayBusinessListView() {
		Cursor cursorAllBusinesses = happyhourdb.getAllBusinesses();
				
		// The _id column must be in the cursor for CursorAdapter, and the click handler reads it
		// back.
		String[] columns = new String[] {
			"businessnamedisplay",
			"LocationCount",
	    	"_id"
          };

		/* The XML defined views which the data will be bound to */
		  int[] to = new int[] { 
		    R.id.businessname_textview,
		    R.id.locations_textview,
		    R.id.businessid_textview 
		  };

		/* Create an adapter to map columns of the businesses to ListView */
	    dataAdapter = new SimpleCursorAdapter(this, R.layout.business_list, cursorAllBusinesses, columns, to, 0);
		
		ListView listView = (ListView) findViewById(R.id.business_listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemsCanFocus(true);
		listView.setAdapter(dataAdapter);
		
		dataAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
		    @Override
		    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		        boolean setViewValue = false;
		        
		        // Only the LocationCount column is bound by hand. Returning false lets the adapter
		        // bind name and id as text.
		        if (columnIndex == cursor.getColumnIndex("LocationCount"))
		        {
		        	String locationString;
		        	int locationCount = cursor.getInt(cursor.getColumnIndex("LocationCount"));
		        	int bizId = cursor.getInt(cursor.getColumnIndex("_id"));
		        	
		        	// A business with one location shows that location's city and state through an
		        	// extra query. Others show the count, for example "3 Locations".
		        	if (locationCount == 1) {
			        	Cursor locationCursor = happyhourdb.getLocationsByBusinessId(bizId);
			        	locationCursor.moveToFirst();
			        	locationString = locationCursor.getString(locationCursor.getColumnIndex("locationcity")) + ", " + locationCursor.getString(locationCursor.getColumnIndex("locationstate"));
		        	} else {
		        		locationString = locationCount + " Locations";
		        	}
		            TextView tv = (TextView) view;
		            // Set it to the location count or the city of the single location
		            tv.setText(locationString);
		            setViewValue = true;
		        }
		        return setViewValue;
		    }
		});

		// Enable clicking the list to show the detail page on the business or its location
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // Get the business ID from this row in the database.
                String b_id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                int locationCount = cursor.getInt(cursor.getColumnIndex("LocationCount"));

        		// Marking a destination keeps the database and receiver alive while the detail
        		// page is open.
        		activityDestination = "Business";
                // A single-location business skips its business page and opens the location
                // directly with that location's _id.
                if (locationCount == 1) {
                	int bizId = cursor.getInt(cursor.getColumnIndex("_id"));
                	Cursor locationCursor = happyhourdb.getLocationsByBusinessId(bizId);
                	locationCursor.moveToFirst();
	    	        
	    	        // Create the intent to display the location and pass in the location ID
	    	        Intent locationIntent = new Intent("com.fendanix.happyhour.LocationActivity");
	    	        locationIntent.putExtra("locationID", locationCursor.getInt(locationCursor.getColumnIndexOrThrow("_id")));
	    	        locationIntent.putExtra("fromIntent", "Businesses");
	    		    startActivityForResult(locationIntent, 1);
                } else {
	    	        // Create the intent to display the business and pass in the business ID
	    	        Intent businessIntent = new Intent("com.fendanix.happyhour.BusinessActivity");
	    	        businessIntent.putExtra("businessID", Integer.parseInt(b_id));
	    	        businessIntent.putExtra("fromIntent", "Businesses");
	    		    startActivityForResult(businessIntent, 1);
                }
                // Activity transition
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});

		EditText business_searchbar = (EditText)findViewById(R.id.business_searchbar);
		// The watcher from an earlier opening of this view is replaced, not added to
		business_searchbar.removeTextChangedListener(businessSearchWatcher);
		businessSearchWatcher = new TextWatcher() {

		    @Override
		    public void afterTextChanged(Editable s) {
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		            // Each keystroke filters through the FilterQueryProvider below, so the list is
		            // requeried by name rather than filtered in memory.
		            dataAdapter.getFilter().filter(s.toString());
		    }
		};
		business_searchbar.addTextChangedListener(businessSearchWatcher);

		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
		    @Override
		    public Cursor runQuery(CharSequence constraint) {
		        return happyhourdb.getBusinessesByName(constraint.toString());
		    }
		});
	}
    
    private void displayDealCount() {
		Button hhButton = (Button)findViewById(R.id.menulistview_button);
        // The count labels the list button: 0 shows "0 HappyHours" and the none-found text, 1 uses
        // the singular, and any other count uses the plural.
        if (dealDataCursor.getCount() != 1) {
        	hhButton.setText(dealDataCursor.getCount() + " HappyHours");
        	TextView nonefound_tv = (TextView)findViewById(R.id.nonefound_textview);
            if (dealDataCursor.getCount() == 0) {
            	nonefound_tv.setVisibility(View.VISIBLE);
            } else {
            	nonefound_tv.setVisibility(View.GONE);
            }
        } else {
        	hhButton.setText("1 HappyHour");
        	findViewById(R.id.nonefound_textview).setVisibility(View.GONE);
        }
    }
    
    private DealListAdapter dealDataAdapter;
    
    private void displayDealListView() {
		// A new adapter wraps the current dealDataCursor each time, so every requery is shown.
		dealDataAdapter = new DealListAdapter(this, dealDataCursor, 0);		
		ListView listView = (ListView) findViewById(R.id.deal_listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemsCanFocus(true);
		listView.setAdapter(dealDataAdapter);

		// Enable clicking the list to show the detail page on the deal
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // Get the deal ID from this row in the database.
                String d_id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

        		// The deal's _id is passed as an int, and marking a destination keeps the database
        		// open meanwhile.
        		activityDestination = "Deal"; 
        		Intent dealIntent = new Intent("com.fendanix.happyhour.DealActivity");
                dealIntent.putExtra("dealID", Integer.parseInt(d_id));
    		    startActivityForResult(dealIntent, 1);	        	
    	        
                // Activity transition
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});	

	}
    
    /*** MAPS ***/
    
    private void annotateMapLocations() {
		// Redraws the map from scratch: a grey circle of selectedDistance meters around
		// locationLast, a camera framing that circle, and one pin per distinct location in the
		// current deals, green when the location has a deal running now.
		final GoogleMap mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.multiple_map)).getMap();
		mMap.clear();
	
		/*** DRAW A CIRCLE FOR THE DISTANCE SELECTED ***/

		// Instantiates a new CircleOptions object +  center/radius
        mMap.addCircle(new CircleOptions()
        	.center(new LatLng(locationLast.getLatitude(), locationLast.getLongitude()))
        	.radius(selectedDistance)
        	.strokeWidth(0)
        	.fillColor(Color.parseColor("#65CCCCCC")));
		
        /*** GET AND DRAW MARKERS ***/
        
        // Add all the unique locations to an array
		List<Integer> locations = new ArrayList<Integer>();
		
		// Collect the unique location IDs of the deals
		dealDataCursor.moveToFirst();
		// Rows are walked from the first row, and each locationid is kept once in first-seen
		// order, so a location with several deals gets one pin.
		while(dealDataCursor.isAfterLast() == false) {
			int locationId = dealDataCursor.getInt(dealDataCursor.getColumnIndex("locationid"));
			if (!locations.contains(locationId)) locations.add(locationId);
			dealDataCursor.moveToNext();
		}
		
		// Calculate a block of the selected distance around the center (meters per degree of latitude and longitude)
        double latNorth = locationLast.getLatitude() + ((selectedDistance)/(111132.0913 - 566.05 * Math.cos(2 * locationLast.getLatitude() / DEGREES_PER_RADIAN) + 1.2 * Math.cos(4 * locationLast.getLatitude() / DEGREES_PER_RADIAN)));
        // Latitude offsets divide the radius by meters per degree of latitude from a cosine
        // series. At 42.281 that is about 111077 m, so 1 mile moves about 0.0145 degrees north and
        // south.
        double latSouth = locationLast.getLatitude() + (-1 * selectedDistance)/(111132.0913 - 566.05 * Math.cos(2 * locationLast.getLatitude() / DEGREES_PER_RADIAN) + 1.2 * Math.cos(4 * locationLast.getLatitude() / DEGREES_PER_RADIAN));               

        // Longitude uses meters per degree of longitude, which shrink with latitude. At 42.281 it
        // is about 82425 m, so 1 mile moves about 0.0195 degrees east and west.
        double lngEast = locationLast.getLongitude() + (selectedDistance)/(111415.13 * Math.cos(locationLast.getLatitude()/DEGREES_PER_RADIAN) - 0.09455 * Math.cos(3 * locationLast.getLatitude() / DEGREES_PER_RADIAN) + 0.12 * Math.cos(5 * locationLast.getLatitude() / DEGREES_PER_RADIAN));                              
        double lngWest = locationLast.getLongitude() + (-1 * selectedDistance)/(111415.13 * Math.cos(locationLast.getLatitude()/DEGREES_PER_RADIAN) - 0.09455 * Math.cos(3 * locationLast.getLatitude() / DEGREES_PER_RADIAN) + 0.12 * Math.cos(5 * locationLast.getLatitude() / DEGREES_PER_RADIAN));                              
        
        // The four edge points of the circle bound the box the camera fits.
        LatLng latlngNorth = new LatLng(latNorth, locationLast.getLongitude());
        LatLng latlngSouth = new LatLng(latSouth, locationLast.getLongitude());
        LatLng latlngEast = new LatLng(locationLast.getLatitude(), lngEast);
        LatLng latlngWest = new LatLng(locationLast.getLatitude(), lngWest);
        
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latlngNorth);
        builder.include(latlngSouth);
        builder.include(latlngEast);
        builder.include(latlngWest);

        try {
            // The bounds are fitted with 10 px padding. The map throws IllegalStateException when
            // it has not been laid out yet, so that case waits for layout.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
        } catch (IllegalStateException ise) {
        	// Watch for the view being initialized if the map just initialized
	        final View mapView = getFragmentManager().findFragmentById(R.id.multiple_map).getView();
	        // The listener removes itself on the first layout so the camera moves once. The
	        // removal call depends on API level because the newer method appears in Jelly Bean.
	        if (mapView.getViewTreeObserver().isAlive()) {
	        	
	        	/*
	        	 * fixes the error:
				 * cameraBounds != null && cameraBounds.contains(this.viewportBounds) \
				 * && IsCameraNonNegativeWidthAndHeight: The specified camera bounds..
				*/
	        	
	            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @SuppressLint("NewApi") // We check which build version we are using.
	            @Override
	            public void onGlobalLayout() {
	                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                } else {
	                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                }
	            	mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
	            }
	            });
	        }

        }
		
		// Add a green marker if the location has a current deal, a red marker otherwise
		for (int i: locations) {
			// Get the location information
			Cursor currentLocation = happyhourdb.getLocationById(i);
			// Coordinates are stored as text and parsed to float for the marker position.
			float locLat = Float.parseFloat(currentLocation.getString(currentLocation.getColumnIndex("locationlat")));
			float locLon = Float.parseFloat(currentLocation.getString(currentLocation.getColumnIndex("locationlon")));

			// Check if the location has a current deal
			Cursor locationDealsCursor = happyhourdb.getDealsByLocationId(i);
			boolean foundCurrentDeal = false;
			
			locationDealsCursor.moveToFirst();
			while (locationDealsCursor.isAfterLast() == false) {

            	// Start and end hours are floored, so a deal from 16.5 to 19 counts as running at
            	// currentHour 16, 17 and 18 but not at 19.
            	int dealHourStart = (int)Math.floor(locationDealsCursor.getFloat(locationDealsCursor.getColumnIndex("dealhourstart")));
            	int dealHourEnd = (int)Math.floor(locationDealsCursor.getFloat(locationDealsCursor.getColumnIndex("dealhourend")));
            	int dealDay = locationDealsCursor.getInt(locationDealsCursor.getColumnIndex("dealday"));
            	
				// A pin is green only when the chosen day is today or any, the deal's day equals
				// currentDay, and currentHour falls in the floored range.
				if ((selectedDay == currentDay || selectedDay == -1) && 
		        	(dealHourStart <= currentHour && currentHour < dealHourEnd) && dealDay == currentDay) {
					foundCurrentDeal = true;
				}
				
				locationDealsCursor.moveToNext();
			}
			
			if (foundCurrentDeal) {
				// The title holds the location _id as text; the info window and the click handler
				// parse it back.
				mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.a_pingreen))
			        .title(currentLocation.getString(currentLocation.getColumnIndex("_id")))
			        .position(new LatLng(locLat, locLon)));
			} else {
				mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.a_pinred))
						.title(currentLocation.getString(currentLocation.getColumnIndex("_id")))
						.position(new LatLng(locLat, locLon)));	
			}
		}
    }
    
    
    /**
     * Looks up the tapped pin's location through its title and opens the location page, marking a
     * destination so this screen keeps its resources.
     */
    @Override
	public void onInfoWindowClick(Marker marker) {
		// Getting the database row for the current location
        Cursor currentLocation = happyhourdb.getLocationById(Integer.parseInt(marker.getTitle()));
		
		activityDestination = "Deals";
        Intent locationIntent = new Intent("com.fendanix.happyhour.LocationActivity");
        
        // Send the location ID
        locationIntent.putExtra("locationID", currentLocation.getInt(currentLocation.getColumnIndex("_id")));
        locationIntent.putExtra("fromIntent", "Map View");
	    startActivityForResult(locationIntent, 1);
	    // Activity transition
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
    
	/**
	 * Returns every main view, the menu bar and the four tab buttons to hidden or grey. Each tab
	 * handler then reveals only its own parts, and the map's my-location layer is turned off until
	 * the map tab turns it on.
	 */
	public void hideViews() {
    	// Hide the main menu, the business name search box, and all views
        HorizontalScrollView mainMenu_hsv = (HorizontalScrollView)findViewById(R.id.mainmenu_hsv);
        mainMenu_hsv.setVisibility(View.GONE);

        RelativeLayout businessNameSearchBox = (RelativeLayout)findViewById(R.id.businessnamesearch_view);
        businessNameSearchBox.setVisibility(View.GONE);
        
	    ListView deal_lv = (ListView)findViewById(R.id.deal_listview);
	    deal_lv.setVisibility(View.GONE);
	    	
        RelativeLayout dealmap_rl = (RelativeLayout)findViewById(R.id.dealmap_view);
        dealmap_rl.setVisibility(View.GONE); 
        
		// Close the keyboard if it's open
		
		EditText businessSearchBar = (EditText) findViewById(R.id.business_searchbar);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(businessSearchBar.getWindowToken(), 0);
		
		Button lv_btn = (Button)findViewById(R.id.menulistview_button);
		lv_btn.setSelected(false);
		lv_btn.setTextColor(Color.parseColor("#999999"));
		Button mv_btn = (Button)findViewById(R.id.menumapview_button);
		mv_btn.setSelected(false);
		mv_btn.setTextColor(Color.parseColor("#999999"));
		Button sb_btn = (Button)findViewById(R.id.menusearchbyname_button);
		sb_btn.setSelected(false);
		sb_btn.setTextColor(Color.parseColor("#999999"));
		Button ud_btn = (Button)findViewById(R.id.menuupdate_button);
		ud_btn.setSelected(false);
		ud_btn.setTextColor(Color.parseColor("#999999"));
		
		// Disable map location services if enabled

		GoogleMap mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.multiple_map)).getMap();
		mMap.setMyLocationEnabled(false);		    	
	}
	
	// HappyHours List View Button
    public void menuListViewPressed(View view) {
    	// Shows the menu bar and deal list, enables sorting, highlights the list tab, and rebinds
    	// the list to the current cursor.
    	hideViews();
    	
        // Reveal the criteria menu and the deal list
        gaTracker.sendView("main_deal_list");

        HorizontalScrollView mainMenu_hsv = (HorizontalScrollView)findViewById(R.id.mainmenu_hsv);
        mainMenu_hsv.setVisibility(View.VISIBLE);
    	
	    ListView deal_lv = (ListView)findViewById(R.id.deal_listview);
	    deal_lv.setVisibility(View.VISIBLE);
	    
        // Sort stays usable in the list; the map tab disables and greys it.
        Button sort_btn = (Button)findViewById(R.id.sortmenu_button);
        sort_btn.setEnabled(true);
        sort_btn.setTextColor(Color.parseColor("#FFFFFF"));
        
		Button lv_btn = (Button)findViewById(R.id.menulistview_button);
		lv_btn.setSelected(true);
		lv_btn.setTextColor(Color.parseColor("#FFFFFF"));
		
	    // Load the deal list view
	    displayDealListView();
    }
    
	// Map View Button
    public void menuMapViewPressed(View view) {
    	hideViews();
    	
        // Reveal the criteria menu and the map
        gaTracker.sendView("main_map_view");

        HorizontalScrollView mainMenu_hsv = (HorizontalScrollView)findViewById(R.id.mainmenu_hsv);
        mainMenu_hsv.setVisibility(View.VISIBLE);
        
		
        RelativeLayout dealmap_rl = (RelativeLayout)findViewById(R.id.dealmap_view);
        dealmap_rl.setVisibility(View.VISIBLE);
        
        Button sort_btn = (Button)findViewById(R.id.sortmenu_button);
        sort_btn.setEnabled(false);
        sort_btn.setTextColor(Color.parseColor("#777777"));
        
		Button mv_btn = (Button)findViewById(R.id.menumapview_button);
		mv_btn.setSelected(true);
		mv_btn.setTextColor(Color.parseColor("#FFFFFF"));
		
		// Enable map location services, build map, and display it;

		GoogleMap mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.multiple_map)).getMap();
		// The my-location layer is turned on before the pins and circle are drawn. Without a
		// network, a dialog warns that map tiles may be missing.
		mMap.setMyLocationEnabled(true);

        annotateMapLocations();
        
        if (!hasActiveInternetConnection()) {
			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
			mAlert.setMessage("It looks like your Internet may not be available right now. Parts of the map may not display properly without Internet access.  Try connecting to the Internet or checking back in a bit.");
			mAlert.setCancelable(false);
			mAlert.setTitle("No Internet Access");
			mAlert.setNegativeButton("OK", null);
			mAlert.show();
        }
	}
    
	// Search by Business Name View Button
    public void menuBusinessNameSearchPressed(View view) {
    	hideViews();
    	
        // Reveal the business name view
        gaTracker.sendView("main_business_view");
        // The business list is bound before its panel is shown, which also resets the search
        // watcher.
        displayBusinessListView();

        RelativeLayout businessNameSearchBox = (RelativeLayout)findViewById(R.id.businessnamesearch_view);
        businessNameSearchBox.setVisibility(View.VISIBLE);
        
		Button sb_btn = (Button)findViewById(R.id.menusearchbyname_button);
		sb_btn.setSelected(true);
		sb_btn.setTextColor(Color.parseColor("#FFFFFF"));
		
    }
    
	/*** GETTING DATA UPDATES FROM THE SERVER ***/ 
    
    public void continueWithUpdates() {
		// Check is the mobile device has an Internet connection.
        if (hasActiveInternetConnection()) {
	        // Hide the update button and show the update status
	        Button updateBtn = (Button)findViewById(R.id.menuupdate_button);
	        // The update button is hidden and the indeterminate status is shown until
	        // turnOffUpdateIndicators restores it. The info-file check starts only when a network
	        // is present.
	        updateBtn.setVisibility(View.GONE);
	        
			RelativeLayout updateLayout = (RelativeLayout)findViewById(R.id.updateStatus_layout);
			updateLayout.setVisibility(View.VISIBLE);

			TextView updateStatus_tv = (TextView)findViewById(R.id.updateStatus_textview);
	        updateStatus_tv.setText("Starting...");

	        ProgressBar updateStatus_pb = (ProgressBar)findViewById(R.id.updateStatus_progressbar);
	        updateStatus_pb.setIndeterminate(true);

	        // First check whether the server has newer data
	        new checkUpdateFileHeader().execute("http://www.updates.example/data/HappyHourUpdateInfoAndroid.json");
        } else {
			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
			mAlert.setMessage("It looks like your Internet or our server may not be available right now. Try connecting to the Internet or checking back in a bit.");
			mAlert.setCancelable(false);
			mAlert.setTitle("No Internet Access");
			mAlert.setNegativeButton("OK", null);
			mAlert.show();
        }
    }
    
    /**
     * Asks for confirmation first. Only Check Now starts continueWithUpdates.
     */
    public void checkForUpdates(View view) {
		AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
		mAlert.setMessage("Would you like to check for updates to HappyHour's data? This could take a minute.");
		mAlert.setCancelable(true);
		mAlert.setTitle("Check for Updates?");
		mAlert.setNegativeButton("Cancel", null);
		mAlert.setPositiveButton("Check Now", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		    	continueWithUpdates();
		    }
		});
		mAlert.show();
    }
    
    /**
     * Downloads the update info file off the UI thread. Errors are stored in the fields during
     * doInBackground and reported from onPostExecute on the UI thread.
     */
    private class checkUpdateFileHeader extends AsyncTask<String, Void, String> {
    	IOException ioe; 
    	ClientProtocolException cpe;
    	int statusCodeError;
    	/**
    	 * This field initializer runs when the task is created on the UI thread, so the view
    	 * exists before onPreExecute uses it.
    	 */
    	TextView updateStatus_tv = (TextView)findViewById(R.id.updateStatus_textview);

    	@Override
    	protected void onPreExecute(){
    		super.onPreExecute();
    		updateStatus_tv.setText("Checking...");
    	}
    	
    	@Override
    	protected String doInBackground(String... urls) {
    		StringBuilder stringBuilder = new StringBuilder();
    		HttpClient client = new DefaultHttpClient();
    		HttpGet httpGet = new HttpGet(urls[0]);
    		try {
    			HttpResponse response = client.execute(httpGet);
    			StatusLine statusLine = response.getStatusLine();
    			int statusCode = statusLine.getStatusCode();
    			// The status is kept for onPostExecute, and the body is read only for a 200
    			// response.
    			statusCodeError = statusCode;
    			if (statusCode == 200) {
    				HttpEntity entity = response.getEntity();
    				InputStream content = entity.getContent();
    				BufferedReader reader = new BufferedReader(new InputStreamReader(content)); 
    				String line;
    				while((line = reader.readLine()) != null) {
    					stringBuilder.append(line);	
    				}	
    			}
    		} catch (ClientProtocolException e) {
    			cpe = e;
    		} catch (IOException e) {
    			ioe = e;
    		}
    		// Any failure returns an empty string, and the stored exception or status decides the
    		// outcome.
    		return stringBuilder.toString();
    	}
    	 
		@Override
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		JSONArray updateInfoArray = null;

    		// Outcomes are checked in order: IO failure, then protocol failure, then a non-200
    		// status, then parsing. Each error path restores the update button and shows its own
    		// dialog.
    		if (ioe == null) {
    			if (cpe == null) {
    				if (statusCodeError == 200) {
    					try {
    						updateStatus_tv.setText("Testing...");

    						updateInfoArray = new JSONArray(result);
    						// The expected JSON is an array whose first object holds a settings
    						// array. Its first entry has DateLastUpdated and FilenameToGet.
    						JSONObject settingsObject = updateInfoArray.getJSONObject(0).getJSONArray("settings").getJSONObject(0);
    						
    						// See if this file is new
    						// Get the device settings
    						Cursor deviceSettings = happyhourdb.getSettingsById(0);
    						// Put the server date last updated into a date object
    						SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    						// Server and device dates are both parsed as MM/dd/yyyy HH:mm:ss in
    						// the US locale so they compare as instants.
    						serverDateLastUpdated = formatDate.parse(settingsObject.getString("DateLastUpdated"));
    						Date deviceDateLastUpdated = formatDate.parse(deviceSettings.getString(deviceSettings.getColumnIndex("datelastupdated")));
    						
							Log.i("Date", "dates server:" + serverDateLastUpdated + " device:" + deviceDateLastUpdated);
    						
    						// Only a device date strictly older than the server date downloads the
    						// named file from the same data folder; equal dates count as up to
    						// date.
    						if (deviceDateLastUpdated.compareTo(serverDateLastUpdated) < 0) {
    			    			new getHappyHourFile().execute("http://www.updates.example/data/" + settingsObject.getString("FilenameToGet"));
    						} else {
    	    					updateStatus_tv = (TextView)findViewById(R.id.updateStatus_textview);
    	    			        updateStatus_tv.setText("No New Data");
    	    					
    	    	        		// Update the device's last updated date
    	    			        // Get today's date in the right format
    	    			        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    	    			        Calendar calendar = Calendar.getInstance();
    	    			        Date todayDate = calendar.getTime();
    	    			        // Even without new data, the check time is saved, which restarts
    	    			        // the weekly prompt in autoCheckForUpdates.
    	    			        happyhourdb.updateDateLastUpdated(0, dateFormat.format(todayDate), "Server");
    	    			        
    	    			        
    	        		        turnOffUpdateIndicators();
    	        		        
    	        				AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
    	        				mAlert.setMessage("There are no new updates at this time.  You will be automatically reminded to check again in a week or so.");
    	        				mAlert.setCancelable(false);
    	        				mAlert.setTitle("No New Updates");
    	        				mAlert.setNegativeButton("OK", null);
    	        				mAlert.show();
    						}
    					} catch (Exception e) {
    				        // Any JSON, date or database error while testing lands here and is
    				        // shown with its details.
    				        turnOffUpdateIndicators();
    				        
    						// Show an error message box
    						AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
    						mAlert.setMessage("An error has happened while parsing the data file. Please try again later or contact support. Details: " + e.toString());
    						mAlert.setCancelable(false);
    						mAlert.setTitle("Error");
    						mAlert.setNegativeButton("OK", null);
    						mAlert.show();
    					}
    				} else {
    					// Show an error saying the file couldn't be found
    			        turnOffUpdateIndicators();
    			        
    			        AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
    			        mAlert.setMessage("An error has happened while downloading a file. Please try again later or contact support. Status Code: " + statusCodeError);
    			        mAlert.setCancelable(false);
    			        mAlert.setTitle("Error");
    			        mAlert.setNegativeButton("OK", null);
    			        mAlert.show();
    				}
	    		} else {
	    			// Tell the user there was an error	    	    	
			        turnOffUpdateIndicators();
			        
			        AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
			        mAlert.setMessage("A client protocol error has happened while downloading a file. Please try again later or contact support. Details: " + cpe.toString());
			        mAlert.setCancelable(false);
			        mAlert.setTitle("Error");
			        mAlert.setNegativeButton("OK", null);
			        mAlert.show();		    		
	    		}
    		} else {
    			// Show that network connectivity is down
    	        turnOffUpdateIndicators();
    	        
    	        AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
                mAlert.setMessage("An IO Exception error has happened while downloading a file. Please try again later or contact support. Details: " + ioe.toString());
                mAlert.setCancelable(false);
                mAlert.setTitle("Error");
                mAlert.setNegativeButton("OK", null);
                mAlert.show();
    		}
    			
        	if (result == null) {
                // No response
		        turnOffUpdateIndicators();
		        
		        AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
		        mAlert.setMessage("No data was received, though there should have been. Please try again or contact support.");
		        mAlert.setCancelable(false);
		        mAlert.setTitle("No Data Received");
		        mAlert.setNegativeButton("OK", null);
		        mAlert.show();
        	}
    	}	
    }
    
    /**
     * Downloads the full data file chosen by checkUpdateFileHeader, the same way, then starts the
     * insert task.
     */
    private class getHappyHourFile extends AsyncTask<String, Void, String> {
    	IOException ioe; 
    	ClientProtocolException cpe;
    	int statusCodeError;
    	TextView updateStatus_tv = (TextView)findViewById(R.id.updateStatus_textview);

    	@Override
    	protected void onPreExecute(){
    		super.onPreExecute();
    		updateStatus_tv.setText("Getting data...");
    	}
    	
    	@Override
    	protected String doInBackground(String... urls) {
    		StringBuilder stringBuilder = new StringBuilder();
    		HttpClient client = new DefaultHttpClient();
    		HttpGet httpGet = new HttpGet(urls[0]);
    		try {
    			HttpResponse response = client.execute(httpGet);
    			StatusLine statusLine = response.getStatusLine();
    			int statusCode = statusLine.getStatusCode();
    			statusCodeError = statusCode;
    			if (statusCode == 200) {
    				HttpEntity entity = response.getEntity();
    				InputStream content = entity.getContent();
    				BufferedReader reader = new BufferedReader(new InputStreamReader(content)); 
    				String line;
    				while((line = reader.readLine()) != null) {
    					stringBuilder.append(line);	
    				}	
    				
    				// Sent from the background thread once the whole body has been read.
    				gaTracker.sendEvent("download", "hh_data", urls[0], null);
    			}
    		} catch (ClientProtocolException e) {
    			cpe = e;
    		} catch (IOException e) {
    			ioe = e;
    		}
    		return stringBuilder.toString();
    	}
    	 
		@Override
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		JSONArray businessesArray = null;

    		if (ioe == null) {
    			if (cpe == null) {
    				if (statusCodeError == 200) {
    					try {
    						updateStatus_tv.setText("Parsing...");

    						businessesArray = new JSONArray(result);
    						// The file is an array whose first object holds the Businesses array.
    						businessesArray = businessesArray.getJSONObject(0).getJSONArray("Businesses");
    						
    						updateStatus_tv.setText("Deleting...");
    			        	// All businesses are deleted here, before addHappyHourData inserts the
    			        	// new set.
    			        	happyhourdb.deleteAllBusinesses();

    			        	updateStatus_tv.setText("Adding " + businessesArray.length() + "...");
    				        // Insert all the businesses and locations
    				        new addHappyHourData().execute(businessesArray);
    					} catch (Exception e) {
    				        turnOffUpdateIndicators();
    				        
    						// Show an error message box
    						AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
    						mAlert.setMessage("An error has happened while parsing the data file. Please try again later or contact support. Details: " + e.toString());
    						mAlert.setCancelable(false);
    						mAlert.setTitle("Error");
    						mAlert.setNegativeButton("OK", null);
    						mAlert.show();
    					}
    				} else {
    					// Show an error saying the file couldn't be found
    			        turnOffUpdateIndicators();
    			        
    			        AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
    			        mAlert.setMessage("An error has happened while downloading a file. Please try again later or contact support. Status Code: " + statusCodeError);
    			        mAlert.setCancelable(false);
    			        mAlert.setTitle("Error");
    			        mAlert.setNegativeButton("OK", null);
    			        mAlert.show();
    				}
	    		} else {
	    			// Tell the user there was an error	    	    	
			        turnOffUpdateIndicators();
			        
			        AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
			        mAlert.setMessage("A client protocol error has happened while downloading a file. Please try again later or contact support. Details: " + cpe.toString());
			        mAlert.setCancelable(false);
			        mAlert.setTitle("Error");
			        mAlert.setNegativeButton("OK", null);
			        mAlert.show();		    		
	    		}
    		} else {
    			// Show that network connectivity is down
    	        turnOffUpdateIndicators();
    	        
    	        AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
                mAlert.setMessage("An IO Exception error has happened while downloading a file. Please try again later or contact support. Details: " + ioe.toString());
                mAlert.setCancelable(false);
                mAlert.setTitle("Error");
                mAlert.setNegativeButton("OK", null);
                mAlert.show();
    		}
    	}
    }
    
    /**
     * Inserts each business, its Locations and their Deals from the downloaded array, reporting
     * progress per business. On success it saves the update time, recalculates distances and
     * refreshes the deal list.
     */
    private class addHappyHourData extends AsyncTask<JSONArray, Integer, Void> {
    	Exception captureException;
    	TextView updateStatus_tv = (TextView)findViewById(R.id.updateStatus_textview);
        ProgressBar updateStatus_pb = (ProgressBar)findViewById(R.id.updateStatus_progressbar);

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		updateStatus_tv.setText("Adding data...");
    		updateStatus_pb.setIndeterminate(false);
    		updateStatus_pb.setProgress(0);
    	}
    	
		@Override
		protected Void doInBackground(JSONArray... businessesArray) {
			try {
		        updateStatus_pb.setMax(businessesArray[0].length());
		        
				// Each business's Locations, and each location's Deals, are inserted before the
				// next business. Every id and numeric field is parsed from its JSON string.
				for (int i = 0; i < businessesArray[0].length(); i++) {
				    JSONObject businessObject = businessesArray[0].getJSONObject(i);
				    happyhourdb.insertBusiness(
				    		Integer.parseInt(businessObject.getString("businessID")), 
				    		businessObject.getString("businessNameDisplay"), 
				    		businessObject.getString("businessNameSort"), 
				    		businessObject.getString("dateEntered"), 
				    		businessObject.getString("dateUpdated"), 
				    		businessObject.getString("recordStatus"), 
				    		businessObject.getString("userID"));
				    
				    // Loop through the Locations for each business
				    // JSONObject.getString throws a JSONException if there is a missing value
				    JSONArray locationsArray = businessObject.getJSONArray("Locations");
				    // Location rows take the parent business's id. Three columns are inserted as
				    // null.
				    for (int j = 0; j < locationsArray.length(); j++) {
				    	JSONObject locationObject = locationsArray.getJSONObject(j);

				    	// Store the data in the local SQLite database
				    	happyhourdb.insertLocation(
					    		Integer.parseInt(locationObject.getString("locationID")),
					    		Integer.parseInt(businessObject.getString("businessID")),
					    		locationObject.getString("locationAddress"),
					    		locationObject.getString("locationCity"),
					    		locationObject.getString("locationState"),
					    		locationObject.getString("locationPostalCode"),
					    		locationObject.getString("locationPhone"),
					    		locationObject.getString("locationTwitterID"),
					    		locationObject.getString("locationWebsite"),
					    		locationObject.getString("locationLat"),
					    		locationObject.getString("locationLon"),
					    		null,
					    		locationObject.getString("locationLogoFilename"),
					    		null,
					    		null,
					    		locationObject.getString("dateEntered"),
					    		locationObject.getString("dateUpdated"),
					    		locationObject.getString("recordStatus"),
					    		locationObject.getString("userID"));

						// Save all the deal data that's specific to a location
						JSONArray dealsArray = locationObject.getJSONArray("Deals");
						// Deal rows take their location's id and reuse the location's date, status
						// and user fields.
						for (int k = 0; k < dealsArray.length(); k++) {
							JSONObject dealObject = dealsArray.getJSONObject(k);
						
							happyhourdb.insertDeal(
							    		Integer.parseInt(dealObject.getString("dealID")),
							    		Integer.parseInt(locationObject.getString("locationID")),
							    		Integer.parseInt(dealObject.getString("dealDay")),
							    		Float.parseFloat(dealObject.getString("dealHourStart")),
							    		Float.parseFloat(dealObject.getString("dealHourEnd")),
							    		dealObject.getString("dealDescription"),
							    		dealObject.getString("dealBig"),
							    		dealObject.getString("dealTypeBeer"),
							    		dealObject.getString("dealTypeWine"),
							    		dealObject.getString("dealTypeLiquor"),
							    		dealObject.getString("dealTypeMartini"),
							    		dealObject.getString("dealTypeFood"),
							    		dealObject.getString("dealTypeOther"),
							    		dealObject.getString("dealFeaturedOrder"),
							    		dealObject.getString("dealImage"),
										locationObject.getString("dateEntered"),
							    		locationObject.getString("dateUpdated"),
							    		locationObject.getString("recordStatus"),
							    		locationObject.getString("userID"));
						}
				    }
				    
			    	// Reports the zero-based index of the business just completed.
			    	publishProgress(i);
				}
			} catch(Exception e) {
				// Any exception ends all three loops. Rows inserted before it stay in the
				// database, and the error is shown in onPostExecute.
				captureException = e;
			}
		    
			return null;
		}
    	
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Shown as index of maximum, where the maximum was set from the business count.
			updateStatus_pb.setProgress(values[0]);
			updateStatus_tv.setText(values[0] + " of " + updateStatus_pb.getMax());
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (captureException == null) {
		        updateStatus_tv.setText("Update Complete");
		        
		        // Log when the last update happened
		        // Get today's date in the right format
		        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		        Calendar calendar = Calendar.getInstance();
		        Date todayDate = calendar.getTime();
		        // The update time is saved, then distances are recalculated for the new locations
		        // and the deal list adapter is notified.
		        happyhourdb.updateDateLastUpdated(0, dateFormat.format(todayDate), "Server");
			    
				// Call the distance update again
				calculateDistances();
		        
				// Tell the deal list adapter that the data has changed
		        dealDataAdapter.notifyDataSetChanged();
			} else {
			    AlertDialog.Builder mAlert = new AlertDialog.Builder(MainActivity.this);
			    mAlert.setMessage("An error has happened while adding the Happy Hour data. Please try again or contact support.  Details: " + captureException.toString());
			    mAlert.setCancelable(false);
			    mAlert.setTitle("Error");
			    mAlert.setNegativeButton("OK", null);
			    mAlert.show();
			}
			// Done
	        turnOffUpdateIndicators();
		}
    }
	
	/**
	 * Restores the update button and hides the update status. Every path that ends an update calls
	 * it.
	 */
	private void turnOffUpdateIndicators() {
        Button updateBtn = (Button)findViewById(R.id.menuupdate_button);
        updateBtn.setVisibility(View.VISIBLE);

        RelativeLayout updateLayout = (RelativeLayout)findViewById(R.id.updateStatus_layout);
		updateLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Offers an update when the stored last-update time is more than seven days old and a network
	 * is present. A stored date that cannot be parsed throws ParseException to onResume.
	 */
	private void autoCheckForUpdates() throws ParseException {
		if (hasActiveInternetConnection()) {
			// Get the device's last updated date
			Cursor deviceSettings = happyhourdb.getSettingsById(0);
	
			SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
			Date deviceDateLastUpdated = formatDate.parse(deviceSettings.getString(deviceSettings.getColumnIndex("datelastupdated")));
			
			// Subtract one week from today
			Calendar calendar = Calendar.getInstance();
			// Steps the calendar back seven days from now.
			calendar.add(Calendar.DATE, -7);
			String oneWeekAgoString = calendar.getTime().toString();
			SimpleDateFormat oneWeekAgoFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
			
			Log.i("Test", "device date:" + deviceSettings.getString(deviceSettings.getColumnIndex("datelastupdated")) + " owa:" + oneWeekAgoString);
			
			// The week-ago time is written with Date.toString and parsed back with a matching
			// pattern, then compared with the stored date.
			Date oneWeekAgo = oneWeekAgoFormat.parse(oneWeekAgoString);
			
			// Check if the last update was more than one week ago
			if (oneWeekAgo.compareTo(deviceDateLastUpdated) > 0) {
				
				// For example, a last update eight days ago is before the week-ago time, so the
				// prompt appears. Ask Later simply closes it until the next qualifying resume.
				AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
				mAlert.setMessage("It's been a while since you last checked for new HappyHour information.  Would you like to check for new data now?");
				mAlert.setCancelable(false);
				mAlert.setTitle("Check for Updates?");
				mAlert.setPositiveButton("Check Now", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	continueWithUpdates();
				    }
				});	 
				mAlert.setNegativeButton("Ask Later", null);
				mAlert.show();
			}

		}
	}
	
}
