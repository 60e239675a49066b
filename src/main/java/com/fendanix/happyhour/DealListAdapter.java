package com.fendanix.happyhour;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Binds deal rows from a cursor into two layouts, featured and regular, chosen by
 * dealfeaturedorder.
 */
public class DealListAdapter extends CursorAdapter {

	/**
	 * Compared against "main" to choose between business name with distance and day name without
	 * distance.
	 */
	private String currentView = "";

	private int currentHour;
	private int currentMinute;
	private int currentDay;
	private float currentMinuteFraction;

	/**
	 * Kept for ImageDownloader, which needs a Context to find the cache directory.
	 */
	private Context currentContext;

	public DealListAdapter(Context context, Cursor c, int flags) {

		super(context, c, flags);

		currentContext = context;

	}

	public DealListAdapter(Context context, Cursor c, boolean autoRequery) {

		super(context, c, autoRequery);

		currentContext = context;

	}

	// ListView view recycling: two row layouts are used,
	// featured rows (type 0) and regular rows (type 1).

	@Override
	public int getViewTypeCount()
	{
	    // Must cover every value getItemViewType returns, 0 and 1. A new layout needs this count
	    // raised.
	    return 2;
	}
	  
	@Override
	public int getItemViewType(int position)
	{
	    // Get the position cursor.
		Cursor tempDealCursor = (Cursor)this.getItem(position);
		
		// Based on position cursor, determine which layout to return
	    int featuredOrder = tempDealCursor.getInt(tempDealCursor.getColumnIndex("dealfeaturedorder")); 
	    
	    // bindView and newView use the same featured test. If they disagree, a recycled row of the
	    // other layout is bound and its view lookups find nothing.
	    if (featuredOrder > 0) {
	    	return 0;
	    } else {
	    	return 1;
	    }
	}
	
    // Called once per item, binds the data to the layout.
    @Override
    public void bindView(View row, Context context, Cursor cursor) {
    	
    	// Getting the featured order value determines which
    	// layout to bind to.
		int featuredOrder = cursor.getInt(cursor.getColumnIndex("dealfeaturedorder")); 

		if (featuredOrder > 0) {
			
			bindFeaturedView(row, context, cursor);
			
		} else {
			
			bindRegularView(row, context, cursor);
			
		}
		
    }

    public void bindRegularView(View row, Context context, Cursor cursor) {      
    	    	
        // Find current day/time for comparison later.
        getCurrentDayTime();

    	// 0 - Get the handle to the deal title text view so we can populate it with
    	// either day of week or business name based on current view value.
        TextView dd_tv = (TextView)row.findViewById(R.id.dealtitle_textview); // day title

        if (currentView.equals("main")) {
            // Main view = business name.
        	dd_tv.setText(cursor.getString(cursor.getColumnIndex("businessnamedisplay")));
        } else {
        	// Other views = day name.
        	int dday = cursor.getInt(cursor.getColumnIndex("dealday"));
        	// A dealday outside 1 to 7 leaves the title empty.
        	String dday_s = "";
        	
        	switch(dday){
				case 1:
					dday_s = context.getResources().getString(R.string.day1);
					break;
				case 2:
					dday_s = context.getResources().getString(R.string.day2);
					break;
				case 3:
					dday_s = context.getResources().getString(R.string.day3);
					break;
				case 4:
					dday_s = context.getResources().getString(R.string.day4);
					break;
				case 5:
					dday_s = context.getResources().getString(R.string.day5);
					break;
				case 6:
					dday_s = context.getResources().getString(R.string.day6);
					break;
				case 7:
					dday_s = context.getResources().getString(R.string.day7);
					break;
			}
        	dd_tv.setText(dday_s);
        }



    	// 1 - Get the handle to the deal description text view
    	// and populate with value from cursor.
    	TextView dd_tv2 = (TextView) row.findViewById(R.id.dealdescription_textview); // deal desc
    	dd_tv2.setText(cursor.getString(cursor.getColumnIndex("dealdescription")));

    	// 2 - Get the handle to the same time text view and populate with both start and end hour values.
    	// To prevent from creating memory inefficient strings,
    	// use SpannableString with concat function.
    	TextView dh_tv = (TextView) row.findViewById(R.id.dealhours_textview); // deal hours

    	dh_tv.setText(TextUtils.concat(formatDisplayTime(cursor.getFloat(cursor.getColumnIndex("dealhourstart"))), " - ", formatDisplayTime(cursor.getFloat(cursor.getColumnIndex("dealhourend")))), TextView.BufferType.SPANNABLE);

    	// 3 - Get the labels and images for deals with appropriate content.

    	if ((cursor.getString(cursor.getColumnIndex("dealtypebeer")).equals("X"))) {
        	row.findViewById(R.id.dealtypebeer_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.dealtypebeer_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.dealtypebeer_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.dealtypebeer_imageview).setVisibility(View.GONE);
        }
    	
    	if ((cursor.getString(cursor.getColumnIndex("dealtypewine")).equals("X"))) {
        	row.findViewById(R.id.dealtypewine_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.dealtypewine_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.dealtypewine_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.dealtypewine_imageview).setVisibility(View.GONE);
        }
    	
    	if ((cursor.getString(cursor.getColumnIndex("dealtypeliquor")).equals("X"))) {
        	row.findViewById(R.id.dealtypeliquor_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.dealtypeliquor_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.dealtypeliquor_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.dealtypeliquor_imageview).setVisibility(View.GONE);
        }
    	
    	if ((cursor.getString(cursor.getColumnIndex("dealtypemartini")).equals("X"))) {
        	row.findViewById(R.id.dealtypemartini_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.dealtypemartini_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.dealtypemartini_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.dealtypemartini_imageview).setVisibility(View.GONE);
        }
    	
    	if ((cursor.getString(cursor.getColumnIndex("dealtypefood")).equals("X"))) {
        	row.findViewById(R.id.dealtypefood_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.dealtypefood_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.dealtypefood_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.dealtypefood_imageview).setVisibility(View.GONE);
        }

    	if ((cursor.getString(cursor.getColumnIndex("dealbig")).equals("X"))) {
        	row.findViewById(R.id.dealbig_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.dealbig_imageview).setVisibility(View.VISIBLE);

        } else {
        	row.findViewById(R.id.dealbig_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.dealbig_imageview).setVisibility(View.GONE);
        }


    	// 4 - Set deal status indicator which tells if the deal is in effect
    	// by comparing current time and deal start/end time values.

    	float dHS = cursor.getFloat(cursor.getColumnIndex("dealhourstart"));
    	float dHE = cursor.getFloat(cursor.getColumnIndex("dealhourend"));
    	int dealDay = cursor.getInt(cursor.getColumnIndex("dealday")); // 1 is Sunday, 2 is Monday, 3 is Tuesday etc.

    	// Deal hours use the same quarter-hour, 24+ form, so they can be compared directly.
    	float currentTime = currentHour + currentMinuteFraction;

    	ImageView ds_iv = (ImageView) row.findViewById(R.id.dealstatus_imageview); // deal status image view
    	TextView dt_tv = (TextView) row.findViewById(R.id.dealtime_textview); // deal timeframe text view

    	// The start is inclusive and the end exclusive, and the day must match after the 24+
    	// shift. A deal from 16 to 19 shows "Not Yet" from 19:00 on.
    	if (dHS <= currentTime && currentTime < dHE && dealDay == currentDay) {
    		ds_iv.setImageResource(R.drawable.a_timehighlighton);
    		dt_tv.setText("It's On!");
    		dt_tv.setTextColor(Color.parseColor("#BAC32C"));

    	} else {
    		ds_iv.setImageResource(R.drawable.a_timehighlightoff);
    		dt_tv.setText("Not Yet");
    		dt_tv.setTextColor(Color.parseColor("#EC1E45"));

    	}

    	// 5 - Set distance to be display none if tab is day of week.
    	// Otherwise (if main view), use cursor column value.
    	TextView dist_tv = (TextView)row.findViewById(R.id.dealdistance_textview); // deal distance

        if (currentView.equals("main")) {
            // locationdistance is in meters.
            dist_tv.setText(formatDistanceFromMeters(cursor.getFloat(cursor.getColumnIndex("locationdistance"))));
        } else {
        	dist_tv.setText("");
        }

    }

	public void bindFeaturedView(View row, Context context, Cursor cursor) {
    	    	
        // Finds current day/time for comparison later.
        getCurrentDayTime();

    	// Initialize the feature view header/footer text/view.
        TextView f_header_tv = (TextView)row.findViewById(R.id.f_header_textview); // featured header
        ImageView f_footer_iv = (ImageView)row.findViewById(R.id.f_footer_imageview); // featured footer

        // Show header only for first featured row.
        if (cursor.getPosition() == 0) {
            
        	f_header_tv.setVisibility(View.VISIBLE);
            
        } else {
        	
        	f_header_tv.setVisibility(View.GONE);
        	
        }
        
        // Show footer only for last featured row: the next row is a regular one, or there is none.
        boolean lastFeatured = !cursor.moveToNext() || cursor.getInt(cursor.getColumnIndex("dealfeaturedorder")) <= 0;
        cursor.moveToPrevious(); // Back to the row being bound.
        if (lastFeatured) {
        	
        	f_footer_iv.setVisibility(View.VISIBLE);
            
        } else {
            
        	f_footer_iv.setVisibility(View.GONE);
            
        }
        
    	// 0 - Get the handle to the deal title text view so we can populate it with
    	// either day of week or business name based on current view value.
        TextView dd_tv = (TextView)row.findViewById(R.id.f_dealtitle_textview); // day title

        if (currentView.equals("main")) {
            // Main view = business name.
        	
        	dd_tv.setText(cursor.getString(cursor.getColumnIndex("businessnamedisplay")));
        	
        } else {
        	
        	// Other views = day name.
        	int dday = cursor.getInt(cursor.getColumnIndex("dealday"));
        	
        	String dday_s = "";
        	
        	switch(dday){
				case 1:
					dday_s = context.getResources().getString(R.string.day1);
					break;
				case 2:
					dday_s = context.getResources().getString(R.string.day2);
					break;
				case 3:
					dday_s = context.getResources().getString(R.string.day3);
					break;
				case 4:
					dday_s = context.getResources().getString(R.string.day4);
					break;
				case 5:
					dday_s = context.getResources().getString(R.string.day5);
					break;
				case 6:
					dday_s = context.getResources().getString(R.string.day6);
					break;
				case 7:
					dday_s = context.getResources().getString(R.string.day7);
					break;
			}
            	
        	dd_tv.setText(dday_s);
        	
        }
        
        // 1 - Get the handle to the deal description text view
    	// and populate with value from cursor.
    	TextView dd_tv2 = (TextView) row.findViewById(R.id.f_dealdescription_textview); // deal desc
    	dd_tv2.setText(cursor.getString(cursor.getColumnIndex("dealdescription")));
    	
    	// 2 - Get the handle to the same time text view and populate with both start and end hour values.
    	// To prevent from creating memory inefficient strings,
    	// use SpannableString with concat function.
    	TextView dh_tv = (TextView) row.findViewById(R.id.f_dealhours_textview); // deal hours
    	dh_tv.setText(TextUtils.concat(formatDisplayTime(cursor.getFloat(cursor.getColumnIndex("dealhourstart"))), " - ", formatDisplayTime(cursor.getFloat(cursor.getColumnIndex("dealhourend")))), TextView.BufferType.SPANNABLE);
    	
    	// 3 - Get the labels and images for deals with appropriate content.
    	
    	if ((cursor.getString(cursor.getColumnIndex("dealtypebeer")).equals("X"))) {
        	row.findViewById(R.id.f_dealtypebeer_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.f_dealtypebeer_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.f_dealtypebeer_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.f_dealtypebeer_imageview).setVisibility(View.GONE);
        }
    	
    	if ((cursor.getString(cursor.getColumnIndex("dealtypewine")).equals("X"))) {
        	row.findViewById(R.id.f_dealtypewine_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.f_dealtypewine_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.f_dealtypewine_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.f_dealtypewine_imageview).setVisibility(View.GONE);
        }
    	
    	if ((cursor.getString(cursor.getColumnIndex("dealtypeliquor")).equals("X"))) {
        	row.findViewById(R.id.f_dealtypeliquor_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.f_dealtypeliquor_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.f_dealtypeliquor_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.f_dealtypeliquor_imageview).setVisibility(View.GONE);
        }
    	
    	if ((cursor.getString(cursor.getColumnIndex("dealtypemartini")).equals("X"))) {
        	row.findViewById(R.id.f_dealtypemartini_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.f_dealtypemartini_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.f_dealtypemartini_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.f_dealtypemartini_imageview).setVisibility(View.GONE);
        }
    	
    	if ((cursor.getString(cursor.getColumnIndex("dealtypefood")).equals("X"))) {
        	row.findViewById(R.id.f_dealtypefood_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.f_dealtypefood_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.f_dealtypefood_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.f_dealtypefood_imageview).setVisibility(View.GONE);
        }
    	
    	if ((cursor.getString(cursor.getColumnIndex("dealbig")).equals("X"))) {
        	row.findViewById(R.id.f_dealbig_textview).setVisibility(View.VISIBLE);
        	row.findViewById(R.id.f_dealbig_imageview).setVisibility(View.VISIBLE);
        	
        } else {
        	row.findViewById(R.id.f_dealbig_textview).setVisibility(View.GONE);
        	row.findViewById(R.id.f_dealbig_imageview).setVisibility(View.GONE);
        }
    	
    	// 4 - Set deal status indicator which tells if the deal is in effect
    	// by comparing current time and deal start/end time values.
    	
    	float dHS = cursor.getFloat(cursor.getColumnIndex("dealhourstart"));
    	float dHE = cursor.getFloat(cursor.getColumnIndex("dealhourend"));
    	float currentTime = currentHour + currentMinuteFraction;
    	
    	int dealDay = cursor.getInt(cursor.getColumnIndex("dealday")); // 1 is Sunday, 2 is Monday, 3 is Tuesday etc.
        
    	ImageView ds_iv = (ImageView) row.findViewById(R.id.f_dealstatus_imageview); // deal status image view
    	TextView dt_tv = (TextView) row.findViewById(R.id.f_dealtime_textview); // deal timeframe text view        
    	
    	// Same window and day rule as regular rows; only the drawables differ.
    	if (dHS <= currentTime && currentTime < dHE && dealDay == currentDay) {
    		ds_iv.setImageResource(R.drawable.a_photohighlighton);
    		dt_tv.setText("It's On!");
    		dt_tv.setTextColor(Color.parseColor("#BAC32C"));
    		
    	} else {
    		ds_iv.setImageResource(R.drawable.a_photohighlightoff);
    		dt_tv.setText("Not Yet");
    		dt_tv.setTextColor(Color.parseColor("#EC1E45"));
    		
    	}

		// 5 - Load the featured image matching
	    // the cursor, using a custom class so we can
		// take advantage of asynctask

		ImageView fi_iv = (ImageView)row.findViewById(R.id.featured_imageview);
		
		String featuredImageFilename = cursor.getString(cursor.getColumnIndex("dealimage"));
		
	    // The filename column must not be NULL. An empty name shows the placeholder, and the ""
	    // tag makes any pending download for this recycled view be dropped.
	    if (featuredImageFilename.length() > 0) {
	    	
	    	// Have to set tag to prevent recycled cursor views from
			// each getting assigned same image, if only place assign
			// image is after download.
	    	fi_iv.setTag(featuredImageFilename); 
	    	
			// The download runs in the background. Its result reaches the view only through the
			// tag check in onPostExecute.
			new ImageDownloader(fi_iv).execute(featuredImageFilename);
		
	    } else {
	     	    	
	    	fi_iv.setImageResource(R.drawable.imagenotavailable);    	
	    	fi_iv.setTag("");
	    }
	    
    	// 6 - Set distance to be display none if tab is day of week. 
    	// Otherwise (if main view), use cursor column value.
    	TextView dist_tv = (TextView)row.findViewById(R.id.f_dealdistance_textview); // deal distance

        if (currentView.equals("main")) {
            dist_tv.setText(formatDistanceFromMeters(cursor.getFloat(cursor.getColumnIndex("locationdistance"))));
        } else {
        	dist_tv.setText("");
        }

	}

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	
    	// The newView method is responsible for inflating (creating instances of views).
    	
    	View row ;

		int featuredOrder = cursor.getInt(cursor.getColumnIndex("dealfeaturedorder"));
    
    	// Verify if featured order.
    	
		if (featuredOrder > 0) { // In featured view.
						
        	row = LayoutInflater.from(context).inflate(R.layout.featured_list, null);

		} else { // In tab view.
			
	    	row = LayoutInflater.from(context).inflate(R.layout.deal_list, null);

		} 

		// currentView is taken from the list's tag only when a row is inflated. Recycled rows are
		// bound with the last value read, and before any inflate it is "", which takes the
		// day-name branch.
		currentView = (String) parent.getTag(); // Grab the current tab view value.

		bindView(row, context, cursor);
		
        return row;
		
    }

    /**
     * Steps currentDay back one day, following Calendar.DAY_OF_WEEK where 1 is Sunday and 7 is
     * Saturday. Sunday wraps to Saturday rather than to 0.
     */
    private void adjustDay(){
    	
    	if (currentDay == 1){ // Convert Sunday to Saturday.
    		currentDay = 7;
    	} else {
    		currentDay--;
    	}
    	
    }
    
    /**
     * Reads the clock into the fields the status check uses. Minutes are rounded down to a quarter
     * hour, and hours 0 to 6 are moved onto the previous day as 24 to 30. For example, Saturday
     * 01:40 gives currentHour 25, fraction .5 and currentDay 6, so currentTime is 25.5. That
     * matches a Friday deal running from 22 to 26.
     */
    private void getCurrentDayTime(){
    	
        Calendar c = Calendar.getInstance();
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        currentMinute = c.get(Calendar.MINUTE);
        
        // Deal hours are compared as quarter-hour floats, so the minute is floored to a quarter.
        // For example, 14:44 becomes 14.5 and counts as 14:30.
        if (currentMinute >= 45){
        	currentMinuteFraction = (float) .75;
        } else if (currentMinute >= 30){
        	currentMinuteFraction = (float) .5;
        } else if (currentMinute >= 15){
        	currentMinuteFraction = (float) .25;
        } else {
        	currentMinuteFraction = 0;
        }
        currentDay = c.get(Calendar.DAY_OF_WEEK);
        
        // To avoid having to create a separate, nested if statement to match deals for early morning hours
    	// where the "day" actually falls under the previous day set, mimic a 24+ clock
    	// (hours 0-6 count as 24-30 of the previous day).
        if (currentHour == 0){
        	currentHour = 24;
        	adjustDay();
        } else if (currentHour == 1){
        	currentHour = 25;
        	adjustDay();
    	} else if (currentHour == 2){
    		currentHour = 26;
    		adjustDay();
    	} else if (currentHour == 3){
    		currentHour = 27;
    		adjustDay();
    	} else if (currentHour == 4){
    		currentHour = 28;
    		adjustDay();
    	} else if (currentHour == 5){
    		currentHour = 29;
    		adjustDay();
    	} else if (currentHour == 6){
    		currentHour = 30;
    		adjustDay();
    	}
    	
    }
    
    /**
     * Turns an hour value on the 24+ clock into text such as "5:45PM". Only the fractions .25, .5
     * and .75 add minutes; any other fraction shows the whole hour alone. These quarters are exact
     * in binary, so the == tests hold for them.
     */
    private SpannableString formatDisplayTime(Float ctime){
    	    			
    			// Used for bolding text within text views.
				
				SpannableString stime;

				String hrs = "";
				String mins = "";
				String ampm = "";

    			int inttime = (int) Math.floor(ctime);
    			
    			hrs = Integer.toString(inttime);
    			   
    			// Check minutes.
    			Float dtime = ctime % 1;

    			if (dtime == .25) {
    				mins = ":15";
    				   
    			} else if (dtime == .5) {
    			   	mins = ":30";
    			   	   
    			} else if (dtime == .75) {
    			   	mins = ":45";
    			   	   
    			}
    			   
    			// Both 0 and 24 mean midnight and show as "12AM".
    			if (inttime == 0 || inttime == 24){ // handles both 0 and 24 time.
    				
    			   	hrs = "12";
    			   	ampm = "AM";
    			   
    			} else {
    			   
    				if (inttime < 12) {
    			   		ampm = "AM";
    				} else {
    			   		if (inttime == 12) {
    			   			hrs = "12";
    			   			ampm = "PM";
    			   			
    			   		} else if (inttime < 24) {
    			   			inttime = inttime - 12;
    			   			hrs = Integer.toString(inttime);
    			   			ampm = "PM";
    			   			
    			   		} else {
    			   			// Hours past 24 come from the shifted early-morning clock and are
    			   			// shown as morning. For example, 25.5 gives "1:30AM".
    			   			inttime = inttime - 24;
    			   			hrs = Integer.toString(inttime);
    			   			ampm = "AM";
    			   		}
    				}
    			}

    			stime = new SpannableString(hrs + mins + ampm);
    			// The AM/PM suffix is drawn at 70% size and the hour and minutes in bold. For
    			// "5:45PM" the bold span covers characters 0 to 4 and the small span covers 4 to
    			// 6.
    			stime.setSpan(new RelativeSizeSpan(0.7f), (hrs + mins).length(),stime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			stime.setSpan(new StyleSpan(Typeface.BOLD), 0, (hrs + mins).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			
    			return stime;
    			
    }

    /**
     * Takes meters and returns text in feet up to one mile, and in miles beyond that. For example,
     * 1000 m gives 3280.84 ft, shown as "3,281 feet". 2000 m gives 6561.68 ft, which is 1.24 mi,
     * shown as "1.2 miles".
     */
    private String formatDistanceFromMeters(float distance) {
        // Convert from meters to feet (formatted to 1 decimal place if more than 5280 feet,
        // otherwise formatted to full number).

        float distanceInFeet = (float) (distance * 3.28084);

        String distanceFormatted = "";

        DecimalFormat formatMiles = new DecimalFormat("#,###.0");
        DecimalFormat formatFeet = new DecimalFormat("#,###");

        if (distanceInFeet > 5280) {
            // convert from feet to miles
            float distanceInMiles = distanceInFeet / 5280;

            // Values from just over 1 up to 1.05 miles would format as "1.0 miles", so they read
            // "1 mile" instead. For example, 1650 m is 1.025 mi.
            if (distanceInMiles < 1.05) {
                distanceFormatted = "1 mile";
            } else {
                distanceFormatted = formatMiles.format(distanceInMiles);
                distanceFormatted += " miles";
            }

        } else {
            distanceFormatted = formatFeet.format(distanceInFeet);
            distanceFormatted += " feet";
        }

        return distanceFormatted;
    }

    private class ImageDownloader extends AsyncTask<String, Void, Pair<Bitmap, String>> {

        private final ImageView mView;

        public ImageDownloader (ImageView view) {

            mView = view;

        }

        @Override
        protected Pair<Bitmap, String> doInBackground (final String ... url) {

            final String IMAGE_PATH = "http://images.example/data/";
            final String FILE_NAME = url[0];
            final String FILE_PATH = IMAGE_PATH + FILE_NAME;

            try {

                // currentContext is needed here because the task has no Context of its own.
                File cacheDir = currentContext.getCacheDir();

                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                File f = new File(cacheDir, FILE_NAME);

                // A name that resolves outside the cache directory, for example one containing
                // "..", yields a null bitmap and no request is made.
                if (!isInsideDirectory(cacheDir, f)) {
                    return new Pair<>(null, FILE_NAME);
                }

                // A cached copy is decoded from disk and the network is skipped. If decoding
                // fails, the bitmap is null.
                if (f.exists()) {
                    return new Pair<>(BitmapFactory.decodeFile(f.getAbsolutePath()), FILE_NAME);

                } else {
                    HttpURLConnection connection = null;
                    OutputStream os = null;

                    try {

                        connection = (HttpURLConnection) new URL(FILE_PATH).openConnection();
                        Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());

                        // If the bitmap was unable to be decompressed into an image, then
                        // download was not successful (most likely file does not exist).
                        if(bitmap != null) {
                            os = new FileOutputStream(f);
                            // The bitmap is stored as PNG, which is lossless, so the quality
                            // argument has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
                        }

                        // A null bitmap means nothing was written to the cache, so the next bind
                        // of this image asks the server again.
                        return new Pair<>(bitmap, FILE_NAME);

                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }

                        if (os != null) {
                            os.close();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage(), e);
                // Any failure returns a null bitmap, which clears the image if the view's tag
                // still matches.
                return new Pair<>(null, FILE_NAME);
            }
        }

        private boolean isInsideDirectory (File dir, File file) throws IOException {

            String base = dir.getCanonicalPath();
            // The trailing separator keeps a sibling such as "/cache2/x" from passing a prefix
            // test against "/cache".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        @Override
        protected void onPostExecute (final Pair<Bitmap, String> pair) {

            super.onPostExecute(pair);

            // Rows are recycled, so the ImageView may have been rebound to another file, or to "",
            // while this ran. Only a result whose name still equals the tag is applied.
            if(pair.second.equals(mView.getTag())) {
                mView.setImageBitmap(pair.first);
            }
        }
    }

}
