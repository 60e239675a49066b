/*
 * Shows one business: a name header and a list of its locations grouped under state headers, read
 * through a DBAdapter that onCreate opens and onDestroy closes together with the list's cursor.
 * The "businessID" extra selects the rows and defaults to 0. A ViewBinder formats the deal count
 * and hides repeated state headers by peeking at the previous row, and getStateName expands state
 * abbreviations. Tapping a row opens LocationActivity with that location's id and "Locations" as
 * its back-button label.
 */
package com.fendanix.happyhour;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class BusinessActivity extends Activity {

	/**
	 * The header query and the list query share this one connection for the life of the screen.
	 */
	private DBAdapter happyhourdb;
    /**
     * Holds the location cursor that stays open while the list shows. onDestroy reaches that
     * cursor through this field.
     */
    private SimpleCursorAdapter dataAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_business);
        
        happyhourdb = new DBAdapter(this);
        
        // Opens only when the adapter isn't already open.
        if (!happyhourdb.isOpen()) 
            happyhourdb.open();
        
        // Set button text from the calling intent
        Button b_btn = (Button)findViewById(R.id.back_button);
        b_btn.setText(getIntent().getCharSequenceExtra("fromIntent"));
        
        // A missing extra gives 0.
        int businessID= getIntent().getIntExtra("businessID", 0);
        
    	// Only the display name is needed, so this cursor is closed right after that one value is
    	// read. The column is found by name, so its position in the query doesn't matter.
    	Cursor cursor = happyhourdb.getBusinessById(businessID);
    	
        TextView bn_tv = (TextView)findViewById(R.id.businessname_textview);
        bn_tv.setText(cursor.getString(cursor.getColumnIndex("businessnamedisplay")));
        cursor.close();
    	      
        displayLocationListView();
    }
    
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }
    
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list's cursor and the database are released with the screen.
        dataAdapter.getCursor().close();
        happyhourdb.close();
    }

    /**
     * Expands ten abbreviations and returns any other input unchanged: "TX" gives "Texas", "FL"
     * stays "FL". Null input throws NullPointerException at the first equals.
     */
    private String getStateName(String stateAbbrev) {
        
        if (stateAbbrev.equals("MI")) { stateAbbrev = "Michigan"; }
        else if (stateAbbrev.equals("CA")) { stateAbbrev = "California"; }
        else if (stateAbbrev.equals("IL")) { stateAbbrev = "Illinois"; }
        else if (stateAbbrev.equals("IN")) { stateAbbrev = "Indiana"; }
        else if (stateAbbrev.equals("OH")) { stateAbbrev = "Ohio"; }
        else if (stateAbbrev.equals("MN")) { stateAbbrev = "Minnesota"; }
        else if (stateAbbrev.equals("NY")) { stateAbbrev = "New York"; }
        else if (stateAbbrev.equals("TX")) { stateAbbrev = "Texas"; }
        else if (stateAbbrev.equals("DC")) { stateAbbrev = "Washington DC"; }
        else if (stateAbbrev.equals("WI")) { stateAbbrev = "Wisconsin"; }
         
        return stateAbbrev;
    }
    
    private void displayLocationListView() {
	
        // The desired columns to be bound
        int businessID= getIntent().getIntExtra("businessID", 0);
        // This cursor isn't closed here, because the adapter reads it for as long as the list is
        // shown.
        Cursor locationsCursor = happyhourdb.getLocationsByBusinessId(businessID);
        
        // These entries pair by index with the view ids below (locationstate goes to
        // statename_textview, and so on), so both arrays must keep the same length and order.
        String[] columns = new String[] {
        		"locationstate", "locationcity", "locationaddress", "DealCount"
        };
    
        // the XML defined views which the data will be bound to
        int[] to = new int[] { 
        		R.id.statename_textview, R.id.cityname_textview, R.id.address_textview, R.id.deals_textview
        };
        
        // create the adapter using the cursor pointing to the desired data 
        //as well as the layout information
        int flags = 0;
        // Flags of 0 register no content observer, so the list won't requery by itself when the
        // data changes.
        dataAdapter = new SimpleCursorAdapter(this, R.layout.location_list, locationsCursor, columns, to, flags);
            
        ListView listView = (ListView) findViewById(R.id.location_listview);
        
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemsCanFocus(true);
        
        // Assign adapter to ListView.
        listView.setAdapter(dataAdapter);

        // The binder handles two columns itself. Returning false for the rest lets the adapter set
        // city and address as plain text.
        dataAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                if(columnIndex == cursor.getColumnIndex("DealCount")) {
                    TextView tv = (TextView) view;
                    // For example, a DealCount of 3 shows "Happy Hour Deals: 3".
                    tv.setText("Happy Hour Deals: " + cursor.getInt(cursor.getColumnIndex("DealCount")));
                    return true;
                }
                
                else if(columnIndex == cursor.getColumnIndex("locationstate")) {
                    TextView state_tv = (TextView) view;
                    String currState = cursor.getString(cursor.getColumnIndex("locationstate"));
               
                    // Show the state header only where the state changes
                    if(cursor.getPosition() > 0) {
                        cursor.moveToPrevious();
                        String prevState = cursor.getString(cursor.getColumnIndex("locationstate"));
                        // Moving back is required because the adapter binds the remaining columns
                        // of this row from the same cursor. For rows MI, MI, OH, headers show
                        // "Michigan" at row 0, nothing at row 1 and "Ohio" at row 2.
                        cursor.moveToNext(); // Restore the cursor position

                        if (currState.equals(prevState)) {
                            // GONE frees the header's space. The else branches must set VISIBLE
                            // again because list rows reuse views.
                            state_tv.setVisibility(View.GONE);
                           }
                        else {
                            state_tv.setVisibility(View.VISIBLE);
                            state_tv.setText(getStateName(currState));
                            
                          }
                    }
                    else {
                        state_tv.setVisibility(View.VISIBLE);
                        state_tv.setText(getStateName(currState));              
                      }
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

            
        //  When location selected, open that location's view
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> listView, View view, 
    		      int position, long id) {

    			// For a cursor adapter, the item is the shared cursor moved to the tapped row.
    			Cursor cursor = (Cursor) listView.getItemAtPosition(position);
    			String l_id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
    			
    			Intent locationIntent= new Intent("com.fendanix.happyhour.LocationActivity"); 
  		        // getColumnIndexOrThrow throws if "_id" is absent. A non-numeric value makes
  		        // parseInt throw NumberFormatException.
  		        locationIntent.putExtra("locationID", Integer.parseInt(l_id));
  		        locationIntent.putExtra("fromIntent", "Locations");
    		    // The new screen gets "Locations" as its back label and is started for a result
    		    // with request code 1.
    		    startActivityForResult(locationIntent, 1);
    		    // Going forward slides left, while both back paths below slide right.
    		    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    	  }
    	}); 
    	         
    }
    
    public void backButtonPressed(View view) {
        finish();	
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    } 
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
