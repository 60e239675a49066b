package com.fendanix.happyhour;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps the HappyHour.db SQLite file with four tables: businesses, locations, deals and settings.
 * open() must be called before any insert, update or query, because db stays null until then.
 * Every cursor returned here belongs to the caller, who must close it.
 */
public class DBAdapter {
	 
		/**
		 * Every table names its key _id, the column Android cursor adapters look for. Queries that
		 * join tables must therefore qualify and alias it.
		 */
		static final String KEY_BUSINESSID = "_id";								// - Business ID - primary key
		static final String FIELD_BUSINESSNAMEDISPLAY = "businessnamedisplay";	// - Business Name (Display purposes as entered)
		static final String FIELD_BUSINESSNAMESORT = "businessnamesort";		// - Business Name (Sort purposes)
		static final String FIELD_DATEENTERED = "dateentered";					// - Date Entered
		static final String FIELD_DATEUPDATED = "dateupdated";					// - Date Updated
		static final String FIELD_RECORDSTATUS = "recordstatus";				// - Record Status
		static final String FIELD_USERID = "userid";							// - User ID
		
		static final String KEY_LOCATIONID = "_id";								// - Location ID - primary key
		static final String KEY_BUSINESSID_FOREIGN = "businessid";				// - Location Business Foreign Key
		static final String FIELD_LOCATIONADDRESS = "locationaddress";			// - Location Address
		static final String FIELD_LOCATIONCITY = "locationcity";				// - Location City
		static final String FIELD_LOCATIONSTATE = "locationstate";				// - Location State
		static final String FIELD_LOCATIONPOSTALCODE = "locationpostalcode";	// - Location Postal Code
		static final String FIELD_LOCATIONPHONE = "locationphone";				// - Location Phone
		static final String FIELD_LOCATIONTWITTERID = "locationtwitterid";		// - Location Twitter ID
		static final String FIELD_LOCATIONWEBSITE = "locationwebsite";			// - Location Website
		static final String FIELD_LOCATIONLAT = "locationlat";					// - Location Latitude
		static final String FIELD_LOCATIONLON = "locationlon";					// - Location Longitude
		/**
		 * This value is stored per location and rewritten through updateLocationDistanceById.
		 * Distance filtering and ordering read the stored value, so it is only as current as the
		 * last update.
		 */
		static final String FIELD_LOCATIONDISTANCE = "locationdistance";		// - Location Distance from the current user location
		static final String FIELD_LOCATIONLOGOFILENAME = "locationlogofilename";	// - Location Logo Filename
		static final String FIELD_LOCATIONFEATUREDORDER = "locationfeaturedorder";// - Location Featured Order
		static final String FIELD_HHRATING = "hhrating";							// - Location Rating

		static final String KEY_DEALID = "_id";									// - Deal ID - primary key
		static final String KEY_LOCATIONID_FOREIGN = "locationid";				// - Deal Location Foreign Key
		static final String FIELD_DEALDAY = "dealday";							// - Deal Day
		static final String FIELD_DEALHOURSTART = "dealhourstart";				// - Deal Hour Start
		static final String FIELD_DEALHOUREND = "dealhourend";					// - Deal Hour End
		static final String FIELD_DEALDESCRIPTION = "dealdescription";			// - Deal Description
		static final String FIELD_DEALBIG = "dealbig";							// - Deal Big (flag for a "big deal")
		static final String FIELD_DEALDATESTART = "dealdatestart";				// - Deal Date Start
		static final String FIELD_DEALDATEEND = "dealdateend";					// - Deal Date End
		static final String FIELD_DEALTYPEBEER = "dealtypebeer";				// - Deal Type Beer
		static final String FIELD_DEALTYPEWINE = "dealtypewine";				// - Deal Type Wine
		static final String FIELD_DEALTYPELIQUOR = "dealtypeliquor";			// - Deal Type Liquor
		static final String FIELD_DEALTYPEMARTINI = "dealtypemartini";			// - Deal Type Martini
		static final String FIELD_DEALTYPEFOOD = "dealtypefood";				// - Deal Type Food
		static final String FIELD_DEALTYPEOTHER = "dealtypeother";				// - Deal Type Other
		static final String FIELD_DEALFEATUREDORDER = "dealfeaturedorder";		// - Deal Featured Order
		static final String FIELD_DEALIMAGE = "dealimage";						// - Deal Image Filename

		static final String KEY_SETTINGSID = "_id";								// - Settings ID
		static final String FIELD_LASTLAT = "lastlat";							// - Last User Latitude
		static final String FIELD_LASTLONG = "lastlon";							// - Last User Longitude
		static final String FIELD_SEARCHDAY = "searchday";						// - Last Search Day
		static final String FIELD_SEARCHTIME = "searchtime";					// - Last Search Time
		static final String FIELD_SEARCHTYPE = "searchtype";					// - Last Search Type
		static final String FIELD_SORTTYPE = "sorttype";						// - Last Sort Type
		static final String FIELD_DATELASTUPDATED = "datelastupdated";			// - Date the deals data was last updated
		static final String FIELD_LOCSEARCHTYPE = "locationsearchtype";			// - Type of last location search by user
		static final String FIELD_LOCSEARCHSTRING = "locationsearchstring";		// - Last location search string
		static final String FIELD_LOCSEARCHDISTANCEBUTTON = "locationsearchdistancebutton"; // - Last location search distance button pressed

	
		static final String DATABASE_NAME = "HappyHour.db";
		static final String TABLE_BUSINESSES = "businesses";
		static final String TABLE_LOCATIONS = "locations";
		static final String TABLE_DEALS = "deals";
		static final String TABLE_SETTINGS = "settings";
		static final int DATABASE_VERSION = 2;

		static final String TAG = "DBAdapter";
		
		static final String TBCREATE_BUSINESSES =
		          "create table "
		           + TABLE_BUSINESSES
		           + " ("
		           + KEY_BUSINESSID
		           + " integer primary key, "
		           + FIELD_BUSINESSNAMEDISPLAY
		           + " text not null, "
		           + FIELD_BUSINESSNAMESORT
		           + " text not null, "
		   		   + FIELD_DATEENTERED					// - Date Entered
		   		   + " text not null, "
		   		   + FIELD_DATEUPDATED					// - Date Updated
		   		   + " text, "
		   		   + FIELD_RECORDSTATUS					// - Record Status
		   		   + " text not null, "
		   		   + FIELD_USERID						// - User ID
		   		   + " text not null"
		           + ");";
		 
		/**
		 * Deleting a business removes its locations, and through the deals table, their deals too.
		 * This happens only on a connection where open() turned foreign keys on.
		 */
		static final String TBCREATE_LOCATIONS =
		           "create table "
		            + TABLE_LOCATIONS
		            + " ("
		            + KEY_LOCATIONID
		            + " integer primary key, "
		            + KEY_BUSINESSID_FOREIGN
		            + " integer REFERENCES "
		            + TABLE_BUSINESSES
		            + " ("
		            + KEY_BUSINESSID
		            + ") ON DELETE CASCADE, "
		            + FIELD_LOCATIONADDRESS					// - Location Address
		            + " text not null, "
		            + FIELD_LOCATIONCITY					// - Location City
		            + " text not null, "
		            + FIELD_LOCATIONSTATE					// - Location State
		            + " text not null, "
		            + FIELD_LOCATIONPOSTALCODE				// - Location Postal Code
		            + " text not null, "
		            + FIELD_LOCATIONPHONE					// - Location Phone
		            + " text, "
		            + FIELD_LOCATIONTWITTERID				// - Location Twitter ID
		            + " text, "
		            + FIELD_LOCATIONWEBSITE					// - Location Website
		            + " text, "
		            + FIELD_LOCATIONLAT						// - Location Latitude
		            + " text, "
		            + FIELD_LOCATIONLON						// - Location Longitude
		            + " text, "
		            + FIELD_LOCATIONDISTANCE				// - Location Distance from the current user location
		            + " real, "
		            + FIELD_LOCATIONLOGOFILENAME			// - Location Logo Filename
		            + " text, "
		            + FIELD_LOCATIONFEATUREDORDER			// - Location Featured Order
		            + " integer, "
		            + FIELD_HHRATING						// - Location Rating
		            + " integer, "
		   		    + FIELD_DATEENTERED					// - Date Entered
		   		    + " text not null, "
		   		    + FIELD_DATEUPDATED					// - Date Updated
		   		    + " text, "
		   		    + FIELD_RECORDSTATUS					// - Record Status
		   		    + " text not null, "
		   		    + FIELD_USERID						// - User ID
		   		    + " text not null"
		            + ");";
		
		static final String TBCREATE_DEALS =
		           "create table "
		            + TABLE_DEALS
		            + " ("
		            + KEY_DEALID
		            + " integer primary key, "
		            + KEY_LOCATIONID_FOREIGN
		            + " integer REFERENCES "
		            + TABLE_LOCATIONS
		            + " ("
		            + KEY_LOCATIONID
		            + ") ON DELETE CASCADE, "
		            + FIELD_DEALDAY							// - Deal Day
		            + " integer not null, "
		            + FIELD_DEALHOURSTART					// - Deal Hour Start
		            + " integer not null, "
		            + FIELD_DEALHOUREND						// - Deal Hour End
		            + " integer not null, "
		            + FIELD_DEALDESCRIPTION					// - Deal Description
		            + " text not null, "
		            + FIELD_DEALBIG							// - Deal Big (flag for a "big deal")
		            + " text, "
		            + FIELD_DEALTYPEBEER					// - Deal Type Beer
		            + " text, "
		            + FIELD_DEALTYPEWINE					// - Deal Type Wine
		            + " text, "
		            + FIELD_DEALTYPELIQUOR					// - Deal Type Liquor
		            + " text, "
		            + FIELD_DEALTYPEMARTINI					// - Deal Type Martini
		            + " text, "
		            + FIELD_DEALTYPEFOOD					// - Deal Type Food
		            + " text, "
		            + FIELD_DEALTYPEOTHER					// - Deal Type Other
		            + " text, "
		            + FIELD_DEALFEATUREDORDER 				// - Deal Featured Order
		            + " integer, "
		            + FIELD_DEALIMAGE						// - Deal Image Filename
		            + " text, "
		   		    + FIELD_DATEENTERED					// - Date Entered
		   		    + " text not null, "
		   		    + FIELD_DATEUPDATED					// - Date Updated
		   		    + " text, "
		   		    + FIELD_RECORDSTATUS					// - Record Status
		   		    + " text not null,"
		   		    + FIELD_USERID						// - User ID
		   		    + " text not null"
		            + ");";
		
		static final String TBCREATE_SETTINGS =
		           "create table "
		            + TABLE_SETTINGS
		            + " ("
		            + KEY_SETTINGSID
		            + " integer primary key, "
		            + FIELD_LASTLAT							// - Last User Latitude
		            + " text, "
		            + FIELD_LASTLONG						// - Last User Longitude
		            + " text, "
		            + FIELD_SEARCHDAY						// - Last Search Day
		            + " integer, "
		            + FIELD_SEARCHTIME						// - Last Search Time
		            + " integer, "
		            + FIELD_SEARCHTYPE						// - Last Search Type
		            + " text,"
		            + FIELD_SORTTYPE						// - Last Sort Type
		            + " text,"
		            + FIELD_DATELASTUPDATED					// - Date the deals data was last updated
		            + " text, "
		            + FIELD_LOCSEARCHTYPE					// - Type of last location search by user
		            + " text, "
		            + FIELD_LOCSEARCHSTRING					// - Last location search string
		            + " text, "
		            + FIELD_LOCSEARCHDISTANCEBUTTON					// - Last location search distance button
		            + " integer, "
		   		    + FIELD_USERID						// - User ID
		   		    + " text not null"
		            + ");";
		
		final Context context;
		 
		DatabaseHelper DBHelper;
		SQLiteDatabase db;
		 
		public DBAdapter(Context ctx)
		{
			this.context = ctx;
			DBHelper = new DatabaseHelper(context);
			myContext = ctx;
		    // This path must name the same file the helper opens. Otherwise checkDatabaseExists
		    // and copyDatabase would touch a different file than the one open() uses.
		    DATABASE_PATH = myContext.getApplicationInfo().dataDir + "/databases/";
		}
	
	/**
	 * SQLiteOpenHelper calls onCreate when the file has no tables yet, and calls onUpgrade when
	 * DATABASE_VERSION is higher than the version recorded in the file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Tables are created parent first, because locations references businesses and deals
			// references locations. An SQLException is only printed. Any statements after the
			// failing one are skipped, and the helper still records the version.
			try {
				db.execSQL(TBCREATE_BUSINESSES);
				db.execSQL(TBCREATE_LOCATIONS);
				db.execSQL(TBCREATE_DEALS);	
				db.execSQL(TBCREATE_SETTINGS);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	// end onCreate
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// All four tables are dropped, children first, so that onCreate makes each one anew.
			Log.w(TAG, "Upgrading database from version " + oldVersion 
					+ " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS deals");
			db.execSQL("DROP TABLE IF EXISTS locations");
			db.execSQL("DROP TABLE IF EXISTS businesses");
			db.execSQL("DROP TABLE IF EXISTS settings");
			onCreate(db);
		}
		
	}    

	//---opens the database---
	public DBAdapter open() throws SQLException
	{
		db = DBHelper.getWritableDatabase();
		db.execSQL("PRAGMA foreign_keys = ON;");
		return this;
	}

	public boolean isOpen() {
		return (db != null && db.isOpen());
	}
 
	//---closes the database---    
	public void close() 
	{
		// The db field keeps a reference to the closed database, so isOpen() reports false
		// afterwards.
		DBHelper.close();
	}
 	
	//---insert a business into the database---
	public long insertBusiness(Integer businessid, String businessnamedisplay, String businessnamesort, String dateentered, String dateupdated, String recordstatus, String userid)
	{
		// insert returns the new row id, or -1 when a constraint fails. That includes a duplicate
		// _id or a null in a "not null" column.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BUSINESSID, businessid);					// Business ID
		initialValues.put(FIELD_BUSINESSNAMEDISPLAY, businessnamedisplay);	// Business Name (Entered)
		initialValues.put(FIELD_BUSINESSNAMESORT, businessnamesort);		// Business Name (used for sorting)
		initialValues.put(FIELD_DATEENTERED, dateentered);				// Date Entered
		initialValues.put(FIELD_DATEUPDATED, dateupdated);				// Date Updated
		initialValues.put(FIELD_RECORDSTATUS, recordstatus);			// Record Status
		initialValues.put(FIELD_USERID, userid);						// User ID
		return db.insert(TABLE_BUSINESSES, null, initialValues);
	}

	//---insert a location into the database---
	public long insertLocation(Integer locationid, Integer businessid, String locationaddress, String locationcity,
			String locationstate, String locationpostalcode, String locationphone, String locationtwitterid, String locationwebsite,
			String locationlat, String locationlon, Float locationdistance, String locationlogofilename, Integer locationfeaturedorder,
			Integer hhrating, String dateentered, String dateupdated, String recordstatus, String userid)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOCATIONID, locationid);						// Location ID
		initialValues.put(KEY_BUSINESSID_FOREIGN, businessid);				// Business ID
		initialValues.put(FIELD_LOCATIONADDRESS, locationaddress);			// Location Address
		initialValues.put(FIELD_LOCATIONCITY, locationcity);				// Location City
		initialValues.put(FIELD_LOCATIONSTATE, locationstate);				// Location State
		initialValues.put(FIELD_LOCATIONPOSTALCODE, locationpostalcode);	// Location Postal Code
		initialValues.put(FIELD_LOCATIONPHONE, locationphone);				// Location Phone
		initialValues.put(FIELD_LOCATIONTWITTERID, locationtwitterid);		// Location Twitter ID
		initialValues.put(FIELD_LOCATIONWEBSITE, locationwebsite);			// Location Website
		initialValues.put(FIELD_LOCATIONLAT, locationlat);					// Location Latitude
		initialValues.put(FIELD_LOCATIONLON, locationlon);					// Location Longitude
		initialValues.put(FIELD_LOCATIONDISTANCE, locationdistance);		// Location Distance from the current user location
		initialValues.put(FIELD_LOCATIONLOGOFILENAME, locationlogofilename);// Location Logo Filename
		initialValues.put(FIELD_LOCATIONFEATUREDORDER, locationfeaturedorder);// Location Featured Order
		initialValues.put(FIELD_HHRATING, hhrating);						// Location Rating
		initialValues.put(FIELD_DATEENTERED, dateentered);					// Date Entered
		initialValues.put(FIELD_DATEUPDATED, dateupdated);					// Date Updated
		initialValues.put(FIELD_RECORDSTATUS, recordstatus);				// Record Status
		initialValues.put(FIELD_USERID, userid);							// User ID
		return db.insert(TABLE_LOCATIONS, null, initialValues);
	}
	
	//---Insert a deal into the database---
	public long insertDeal(Integer dealid, Integer locationid, Integer dealday, Float dealhourstart, Float dealhourend, String dealdescription,
			String dealbig, String dealtypebeer, String dealtypewine, String dealtypeliquor, 
			String dealtypemartini, String dealtypefood, String dealtypeother, String dealfeaturedorder, String dealimage, String dateentered, String dateupdated, String recordstatus, String userid)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DEALID, dealid);						// Deal ID
		initialValues.put(KEY_LOCATIONID_FOREIGN, locationid);		// Location ID
		initialValues.put(FIELD_DEALDAY, dealday);					// Deal Day
		// The hours arrive as Float but the columns have integer affinity. 17.0 is stored as the
		// integer 17, and 17.5 stays a real 17.5, so half hours survive and compare correctly in
		// getDealsWithCriteria.
		initialValues.put(FIELD_DEALHOURSTART, dealhourstart);		// Deal Hour Start
		initialValues.put(FIELD_DEALHOUREND, dealhourend);			// Deal Hour End
		initialValues.put(FIELD_DEALDESCRIPTION, dealdescription);	// Deal Description
		initialValues.put(FIELD_DEALBIG, dealbig);					// Deal Big (flag for a "big deal")
		initialValues.put(FIELD_DEALTYPEBEER, dealtypebeer);		// Deal Type Beer
		initialValues.put(FIELD_DEALTYPEWINE, dealtypewine);		// Deal Type Wine
		initialValues.put(FIELD_DEALTYPELIQUOR, dealtypeliquor);	// Deal Type Liquor
		initialValues.put(FIELD_DEALTYPEMARTINI, dealtypemartini);	// Deal Type Martini
		initialValues.put(FIELD_DEALTYPEFOOD, dealtypefood);		// Deal Type Food
		initialValues.put(FIELD_DEALTYPEOTHER, dealtypeother);		// Deal Type Other
		// The featured order arrives as text into an integer column. Numeric text such as "3" is
		// stored as 3. An empty string stays text, which is why getFeaturedDealsByLocationId tests
		// for both 0 and ''.
		initialValues.put(FIELD_DEALFEATUREDORDER, dealfeaturedorder); // Deal Featured Order
		initialValues.put(FIELD_DEALIMAGE, dealimage);				// Deal Image Filename
		initialValues.put(FIELD_DATEENTERED, dateentered);			// Date Entered
		initialValues.put(FIELD_DATEUPDATED, dateupdated);			// Date Updated
		initialValues.put(FIELD_RECORDSTATUS, recordstatus);		// Record Status
		initialValues.put(FIELD_USERID, userid);					// User ID
		return db.insert(TABLE_DEALS, null, initialValues);
	}

	//---insert the settings into the database---
    public long insertSettings(Integer settingsid, String lastlat, String lastlon, Integer searchday, Integer searchtime, String searchtype, 
			String sorttype, String locationsearchtype, String locationsearchstring, Integer locationsearchdistancebutton, String datelastupdated, String userid)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SETTINGSID, settingsid);					// Settings ID
		initialValues.put(FIELD_LASTLAT, lastlat);						// Last User Latitude
		initialValues.put(FIELD_LASTLONG, lastlon);						// Last User Longitude
		initialValues.put(FIELD_SEARCHDAY, searchday);					// Last Search Day
		initialValues.put(FIELD_SEARCHTIME, searchtime);				// Last Search Time
		initialValues.put(FIELD_SEARCHTYPE, searchtype);				// Last Search Type
		initialValues.put(FIELD_SORTTYPE, sorttype);					// Last Sort Type
		initialValues.put(FIELD_DATELASTUPDATED, datelastupdated);		// Date the deals data was last updated
		initialValues.put(FIELD_LOCSEARCHTYPE, locationsearchtype);		// Type of last location search by user
		initialValues.put(FIELD_LOCSEARCHSTRING, locationsearchstring);	// Last location search string
		initialValues.put(FIELD_LOCSEARCHDISTANCEBUTTON, locationsearchdistancebutton);	// Last location search Distance button
		initialValues.put(FIELD_USERID, userid);						// User ID
		return db.insert(TABLE_SETTINGS, null, initialValues);
	}

	public int updateLastLatLon(Integer settingsid, String lastlat, String lastlon, String userid)
	{	
		ContentValues values = new ContentValues();
		values.put(FIELD_LASTLAT, lastlat);						// Last User Latitude
		values.put(FIELD_LASTLONG, lastlon);					// Last User Longitude
		values.put(FIELD_USERID, userid);						// User ID
		// The id is concatenated into the where clause. A null settingsid gives "_id=null", which
		// matches no row, so the method returns 0. The return value is the number of rows changed.
		return db.update(TABLE_SETTINGS, values, KEY_SETTINGSID + "=" + settingsid, null);	
	}
	
	public int updateLastSearch(Integer settingsid, Integer searchday, Integer searchtime, String searchtype, String sorttype, String userid)
	{	
		ContentValues values = new ContentValues();
		values.put(FIELD_SEARCHDAY, searchday);
		values.put(FIELD_SEARCHTIME, searchtime);
		values.put(FIELD_SEARCHTYPE, searchtype);
		values.put(FIELD_SORTTYPE, sorttype);
		values.put(FIELD_USERID, userid);							// User ID
		return db.update(TABLE_SETTINGS, values, KEY_SETTINGSID + "=" + settingsid, null);	
	}
	
	public int updateLastLocSearch(Integer settingsid, String locationsearchtype, String locationsearchstring, Integer locationsearchdistancebutton, String userid)
	{	
		ContentValues values = new ContentValues();
		values.put(FIELD_LOCSEARCHTYPE, locationsearchtype);
		values.put(FIELD_LOCSEARCHSTRING, locationsearchstring);
		values.put(FIELD_LOCSEARCHDISTANCEBUTTON, locationsearchdistancebutton);
		values.put(FIELD_USERID, userid);							// User ID
		return db.update(TABLE_SETTINGS, values, KEY_SETTINGSID + "=" + settingsid, null);	
	}
	
	public int updateDateLastUpdated(Integer settingsid, String datelastupdated, String userid)
	{	
		ContentValues values = new ContentValues();
		values.put(FIELD_DATELASTUPDATED, datelastupdated);
		values.put(FIELD_USERID, userid);							// User ID
		return db.update(TABLE_SETTINGS, values, KEY_SETTINGSID + "=" + settingsid, null);	
	}
	
	public int updateLocationDistanceById(Integer locationid, String locationdistance)
	{	
		ContentValues values = new ContentValues();
		// The distance is passed as text into a real column. Numeric text is converted by
		// affinity, so "2.5" is stored and compared as 2.5.
		values.put(FIELD_LOCATIONDISTANCE, locationdistance);
		return db.update(TABLE_LOCATIONS, values, KEY_LOCATIONID + "=" + locationid, null);	
	}
	
	//---deletes all businesses---
	public boolean deleteAllBusinesses() {
		// With foreign keys on, this also empties locations and deals through the cascade.
		return db.delete(TABLE_BUSINESSES, null, null) > 0;
	}
	//---deletes a particular business---
	public boolean deleteBusiness(long rowId) {
		return db.delete(TABLE_BUSINESSES, 
				KEY_BUSINESSID + "=" + rowId, null) > 0;
	}
	       
	//---retrieves all the business rows with location counts, ordered by sort name---
	public Cursor getAllBusinesses() 
	{
		// The inner join leaves out businesses that have no locations, so LocationCount is always
		// at least 1. Both tables have _id, so the business id is qualified and aliased back to
		// _id. The cursor is returned unpositioned.
		String allbizstring = "SELECT BIZ." + KEY_BUSINESSID + " as " + KEY_BUSINESSID + ", " 
		+ FIELD_BUSINESSNAMEDISPLAY + ", " 
		+ FIELD_BUSINESSNAMESORT + ", " 
		+ "COUNT(LOCS." + KEY_LOCATIONID + ") AS LocationCount" 
		+ " FROM " + TABLE_BUSINESSES + " BIZ"
		+ " JOIN " + TABLE_LOCATIONS + " LOCS ON BIZ." + KEY_BUSINESSID + "=LOCS." + KEY_BUSINESSID_FOREIGN
		+ " GROUP BY BIZ." + KEY_BUSINESSID
		+ " ORDER BY " + FIELD_BUSINESSNAMESORT;
		Cursor c =	db.rawQuery(allbizstring, null);
		return c;
	}
	
	//---retrieves the businesses whose display name contains the input text---
	public Cursor getBusinessesByName(String inputText) throws SQLException 
	{   	Cursor mCursor = null;
		// A null or empty search falls back to the full list, so callers get the same columns
		// either way.
		if (inputText == null  ||  inputText.length ()  == 0)  {
			mCursor = getAllBusinesses();
		}
		else {
			String searchbizstring = "SELECT BIZ." + KEY_BUSINESSID + " as " + KEY_BUSINESSID + ", " 
			+ FIELD_BUSINESSNAMEDISPLAY + ", " 
			+ FIELD_BUSINESSNAMESORT + ", " 
			+ "COUNT(LOCS." + KEY_LOCATIONID + ") AS LocationCount" 
			+ " FROM " + TABLE_BUSINESSES + " BIZ"
			+ " JOIN " + TABLE_LOCATIONS + " LOCS ON BIZ." + KEY_BUSINESSID + "=LOCS." + KEY_BUSINESSID_FOREIGN
			+ " WHERE " + FIELD_BUSINESSNAMEDISPLAY + " like ?"
			+ " GROUP BY BIZ." + KEY_BUSINESSID
			+ " ORDER BY " + FIELD_BUSINESSNAMESORT;
			// The text is bound as a parameter, not concatenated. A % or _ inside it still acts as
			// a LIKE wildcard. SQLite LIKE ignores case for ASCII letters, so "pub" matches "Pub".
			mCursor =	db.rawQuery(searchbizstring, new String[] {"%" + inputText + "%"});
		}
        if (mCursor != null) {
        	// The cursor is left on its first row. On an empty result moveToFirst returns false,
        	// and reading a column would throw.
        	mCursor.moveToFirst();
        }
		return mCursor;
	}
	
	public Cursor getBusinessById(int businessid) throws SQLException 
	{
		Cursor mCursor = null;
		String[] businessfields = {KEY_BUSINESSID, 
				   		   FIELD_BUSINESSNAMEDISPLAY, 
				   		   FIELD_BUSINESSNAMESORT};

		mCursor = db.query(true, TABLE_BUSINESSES, 
						   businessfields,
				           KEY_BUSINESSID + "=" + businessid, 
				           null,
				           null, 
				           null, 
				           null, 
				           null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;		
	}

	//---retrieves the locations of a business with deal counts---
	public Cursor getLocationsByBusinessId(int businessid) throws SQLException 
	{
		// The inner join with deals leaves out locations that have no deals, so DealCount is at
		// least 1. Rows sort by state, then city.
		String locquery = "SELECT LOCS." + KEY_LOCATIONID + " as " + KEY_LOCATIONID + ", " 
			+ FIELD_LOCATIONADDRESS + ", " 
			+ FIELD_LOCATIONCITY + ", " 
			+ FIELD_LOCATIONSTATE + ", " 
			+ KEY_BUSINESSID_FOREIGN + ", "
			+ "COUNT(DEALS." + KEY_DEALID + ") AS DealCount" 
			+ " FROM " + TABLE_LOCATIONS + " LOCS"
			+ " JOIN " + TABLE_DEALS + " DEALS ON LOCS." + KEY_LOCATIONID + "=DEALS." + KEY_LOCATIONID_FOREIGN
			+ " WHERE LOCS." + KEY_BUSINESSID_FOREIGN + "=" + businessid	  
			+ " GROUP BY LOCS." + KEY_LOCATIONID
			+ " ORDER BY " + FIELD_LOCATIONSTATE + ", " + FIELD_LOCATIONCITY;
	
		Cursor mCursor =	db.rawQuery(locquery, null);
		return mCursor;		
		
	}

	public Cursor getLocationById(int locationid) throws SQLException 
	{
		Cursor mCursor = null;
		String[] locationfields = {KEY_LOCATIONID, 
								   KEY_BUSINESSID_FOREIGN, 
								   FIELD_LOCATIONADDRESS, 
								   FIELD_LOCATIONCITY, 
								   FIELD_LOCATIONSTATE, 
								   FIELD_LOCATIONPOSTALCODE, 
								   FIELD_LOCATIONPHONE, 
								   FIELD_LOCATIONWEBSITE, 
								   FIELD_LOCATIONLAT, 
								   FIELD_LOCATIONLON,
								   FIELD_LOCATIONDISTANCE};
		mCursor = db.query(true, TABLE_LOCATIONS, 
							locationfields,
					        KEY_LOCATIONID + "=" + locationid,
				            null,
				            null, 
				            null, 
				            null, 
				            null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;	
	}
	
	public Cursor getAllLocations() throws SQLException 
	{
		Cursor mCursor = null;
		String[] locationfields = {KEY_LOCATIONID, 
								   KEY_BUSINESSID_FOREIGN, 
								   FIELD_LOCATIONADDRESS, 
								   FIELD_LOCATIONCITY, 
								   FIELD_LOCATIONSTATE, 
								   FIELD_LOCATIONPOSTALCODE, 
								   FIELD_LOCATIONPHONE, 
								   FIELD_LOCATIONWEBSITE, 
								   FIELD_LOCATIONLAT, 
								   FIELD_LOCATIONLON,
								   FIELD_LOCATIONDISTANCE};

		// Locations are ordered by stored distance, nearest first. NULL distances sort ahead of
		// all others.
		mCursor = db.query(true, TABLE_LOCATIONS, 
											locationfields,
								            null,
								            null,
								            null, 
								            null, 
								            FIELD_LOCATIONDISTANCE, 
								            null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;	
	}

	//---retrieves all the deal rows---
	public Cursor getAllDeals() throws SQLException 
	{
		Cursor mCursor = null;
		String[] dealfields = {  KEY_LOCATIONID_FOREIGN,
								 KEY_DEALID, 
								 FIELD_DEALDAY, 
								 FIELD_DEALHOURSTART, 
								 FIELD_DEALHOUREND, 
								 FIELD_DEALDESCRIPTION, 
							 	 FIELD_DEALBIG,
								 FIELD_DEALTYPEBEER, 
								 FIELD_DEALTYPEWINE, 
								 FIELD_DEALTYPELIQUOR, 
								 FIELD_DEALTYPEMARTINI, 
								 FIELD_DEALTYPEFOOD, 
								 FIELD_DEALTYPEOTHER,
								 FIELD_DEALFEATUREDORDER, 
								 FIELD_DEALIMAGE};
		// Deals sort by day, then start hour, across all locations.
		String dealorder = FIELD_DEALDAY + ", " + FIELD_DEALHOURSTART;
		
		mCursor = db.query(true,
				TABLE_DEALS, 
				dealfields,
                null, 
                null, 
                null, 
                null, 
                dealorder,
                null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	} 
	
	/**
	 * A selectedDay or selectedTime of -1 (any negative value) means no filter on it. "Any" skips
	 * the type filter. The other type strings must match exactly. Type flags count only when their
	 * column holds 'X'. The thisDay argument is not read.
	 */
	public Cursor getDealsWithCriteria(int selectedDay, int selectedTime, String selectedType, float selectedDistance, String selectedOrder, int thisDay) throws SQLException 
	{
		String whereclause = "", order;
		Cursor mCursor = null;		
		
		if (selectedDay > (-1)) {
			whereclause = FIELD_DEALDAY + " = " + selectedDay;
		}
		if (selectedTime > (-1)) {
			if (whereclause.length() > 0) {whereclause = whereclause + " AND ";}
			// The time window is half-open: start <= t < end. For a deal running 16 to 19, a
			// selectedTime of 16 matches and 19 does not.
			whereclause = whereclause + FIELD_DEALHOURSTART + " <= " + selectedTime + " and "
										+ selectedTime + " < " + FIELD_DEALHOUREND;	
		}
		if (!selectedType.equals("Any")) {
			if (whereclause.length() > 0) {whereclause = whereclause + " AND ";}
			if (selectedType.equals("Beer")) {
				whereclause = whereclause + FIELD_DEALTYPEBEER + " = 'X'";}
			if (selectedType.equals("Wine")) {
				whereclause = whereclause + FIELD_DEALTYPEWINE + " = 'X'";}
			if (selectedType.equals("Liquor")) {
				whereclause = whereclause + FIELD_DEALTYPELIQUOR + " = 'X'";}
			if (selectedType.equals("Martini")) {
				whereclause = whereclause + FIELD_DEALTYPEMARTINI + " = 'X'";}
			if (selectedType.equals("Food")) {
				whereclause = whereclause + FIELD_DEALTYPEFOOD + " = 'X'";}
			if (selectedType.equals("Drink")) {
				whereclause = whereclause + "(" + FIELD_DEALTYPEBEER + " = 'X' OR " + FIELD_DEALTYPEWINE + " = 'X' OR " + FIELD_DEALTYPELIQUOR + " = 'X' OR " + FIELD_DEALTYPEMARTINI + " = 'X')";}
			if (selectedType.equals("Food & Drink")) {
				// "Food & Drink" needs the food flag and at least one drink flag. "Drink" alone
				// needs just one of beer, wine, liquor or martini.
				whereclause = whereclause + "((" + FIELD_DEALTYPEBEER + " = 'X' OR " + FIELD_DEALTYPEWINE + " = 'X' OR " + FIELD_DEALTYPELIQUOR + " = 'X' OR " + FIELD_DEALTYPEMARTINI + " = 'X') AND " + FIELD_DEALTYPEFOOD + " = 'X')";}
			if (selectedType.equals("Other")) {
				whereclause = whereclause + FIELD_DEALTYPEOTHER + " = 'X'";}
		}		
		if (whereclause.length() > 0) {
			whereclause = whereclause + " AND ";
		}

		// The distance condition is always appended, so the clause is never empty and the WHERE
		// below is always added. The comparison is strict. With 5.0, a location at exactly 5.0 is
		// left out. A NULL distance never matches, so locations whose distance was never set are
		// dropped.
		whereclause = whereclause + FIELD_LOCATIONDISTANCE + " < " + selectedDistance;
		
		// concat a where if there is any clause
		if (whereclause.length() > 0) {
			whereclause = " WHERE " + whereclause;
		}
		
		// featured deals first when a day is selected, then the selected order
		order = " ORDER BY ";
		
		if (selectedDay != -1) {
			// An empty featured order stays text, and text sorts above every number, so the order
			// is cast to a number: '' becomes 0 and NULL stays below every value. So with DESC,
			// featured deals come first in descending order, and deals with no featured order come last.
			order = order + "CAST(" + FIELD_DEALFEATUREDORDER + " AS INTEGER) DESC, ";
		}
		
		// add the selected order
			if (selectedOrder.equals("End Time")) {	order = order 
				+ FIELD_DEALDAY + ", " 
		    	+ FIELD_DEALHOUREND + ", " 
		    	+ FIELD_BUSINESSNAMESORT;}
			else if (selectedOrder.equals("Best Deals")) {order = order
				+ FIELD_DEALBIG + " DESC, " 
				+ FIELD_DEALDAY + ", " 
				+ FIELD_DEALHOURSTART + ", " 	
				+ FIELD_BUSINESSNAMESORT;}
			else if (selectedOrder.equals("Name")) {order = order 
				+ FIELD_BUSINESSNAMESORT + ", "
				+ FIELD_DEALDAY + ", " 
				+ FIELD_DEALHOURSTART;}
			else if (selectedOrder.equals("Distance")) {order = order 
				+ FIELD_LOCATIONDISTANCE + ", "
				+ FIELD_DEALDAY + ", " 
				+ FIELD_DEALHOURSTART;}
			else {order = order 		
				+ FIELD_DEALDAY + ", " 
				+ FIELD_DEALHOURSTART + ", " 	
				+ FIELD_BUSINESSNAMESORT;}	
		
		// All three joined tables have an _id column, so the deal's id must be qualified and
		// aliased to _id. The other selected columns exist in only one table and can stay
		// unqualified. Inner joins drop deals whose location or business row is missing. The
		// cursor is returned unpositioned.
		String fullquery = "SELECT deals." + KEY_DEALID + " as " + KEY_DEALID + ", " 
				+ KEY_LOCATIONID_FOREIGN + ", " 
				+ FIELD_DEALDAY + ", " 
				+ FIELD_DEALHOURSTART + ", " 	
				+ FIELD_DEALHOUREND + ", " 	
				+ FIELD_DEALDESCRIPTION + ", " 	
				+ FIELD_DEALBIG + ", " 	
				+ FIELD_DEALTYPEBEER + ", " 
				+ FIELD_DEALTYPEWINE + ", "
				+ FIELD_DEALTYPELIQUOR + ", "
				+ FIELD_DEALTYPEMARTINI + ", "
				+ FIELD_DEALTYPEFOOD + ", "
				+ FIELD_DEALTYPEOTHER + ", "
				+ FIELD_DEALFEATUREDORDER + ", "
				+ FIELD_DEALIMAGE + ", "
			    + FIELD_LOCATIONDISTANCE + ", "
			    + FIELD_BUSINESSNAMEDISPLAY + ", "
			    + FIELD_BUSINESSNAMESORT
			    + " FROM businesses INNER JOIN locations ON businesses._id = locations.businessid INNER JOIN deals ON locations._id = deals.locationid"
			    + whereclause + order;

		mCursor =	db.rawQuery(fullquery, null);
		return mCursor;
	} // end getDealsWithCriteria
	
	public Cursor getDealsByLocationId(int locationid) throws SQLException 
	{
		Cursor mCursor = null;
		String[] dealfields = {KEY_LOCATIONID_FOREIGN,
								 KEY_DEALID, 
								 FIELD_DEALDAY, 
								 FIELD_DEALHOURSTART, 
								 FIELD_DEALHOUREND, 
								 FIELD_DEALDESCRIPTION, 
							 	 FIELD_DEALBIG,
								 FIELD_DEALTYPEBEER, 
								 FIELD_DEALTYPEWINE, 
								 FIELD_DEALTYPELIQUOR, 
								 FIELD_DEALTYPEMARTINI, 
								 FIELD_DEALTYPEFOOD, 
								 FIELD_DEALTYPEOTHER,
								 FIELD_DEALFEATUREDORDER, 
								 FIELD_DEALIMAGE};
		String whereclause = KEY_LOCATIONID_FOREIGN + "=" + locationid;

		mCursor = db.query(true,
				TABLE_DEALS, 
				dealfields,
				whereclause, 
                null, 
                null, 
                null, 
                "CAST(" + FIELD_DEALFEATUREDORDER + " AS INTEGER) DESC, " + FIELD_DEALDAY + ", " + FIELD_DEALHOURSTART,
                null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor getFeaturedDealsByLocationId(int locationid) throws SQLException 
	{
		Cursor mCursor = null;

		// A featured deal has a featured order that is neither 0 nor an empty string. NULL also
		// fails both comparisons, so unset values are excluded. SQLite table names are
		// case-insensitive, so DEALS names the deals table.
		mCursor = db.rawQuery("SELECT * FROM DEALS WHERE locationid=" + locationid + " AND dealfeaturedorder <> 0"  + " AND dealfeaturedorder <>''"     + " ORDER BY dealday, dealhourstart", null);

		return mCursor;
	}
	
	//---retrieves a particular deal---
	public Cursor getDealById(int dealid) throws SQLException 
	{
		Cursor mCursor = null;
		String[] dealfields = {KEY_DEALID, 
				   		 	   KEY_LOCATIONID_FOREIGN,
				   		 	   FIELD_DEALDAY, 
							   FIELD_DEALHOURSTART, 
							   FIELD_DEALHOUREND, 
							   FIELD_DEALDESCRIPTION, 
						 	   FIELD_DEALBIG,
							   FIELD_DEALTYPEBEER, 
							   FIELD_DEALTYPEWINE, 
							   FIELD_DEALTYPELIQUOR, 
							   FIELD_DEALTYPEMARTINI, 
							   FIELD_DEALTYPEFOOD, 
							   FIELD_DEALTYPEOTHER,
							   FIELD_DEALFEATUREDORDER, 
							   FIELD_DEALIMAGE};
		mCursor = db.query(true, TABLE_DEALS, 
						   dealfields,
				           KEY_DEALID + "=" + dealid, 
				           null,
				           null, 
				           null, 
				           null, 
				           null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;		
	}
	
	/**
	 * The settings row is looked up by id. When none exists, the cursor is empty and moveToFirst
	 * leaves it unreadable.
	 */
	public Cursor getSettingsById(int settingsid) throws SQLException 
	{	
		Cursor mCursor = null;
		String[] settingsfields = {KEY_SETTINGSID, 
								   FIELD_LASTLAT,
								   FIELD_LASTLONG, 
								   FIELD_SEARCHDAY, 
								   FIELD_SEARCHTIME, 
								   FIELD_SEARCHTYPE, 
								   FIELD_SORTTYPE,
								   FIELD_LOCSEARCHTYPE, 
								   FIELD_LOCSEARCHSTRING, 
								   FIELD_LOCSEARCHDISTANCEBUTTON, 
								   FIELD_DATELASTUPDATED, 
								   FIELD_USERID};
		mCursor = db.query(true, TABLE_SETTINGS, 
				settingsfields,
				KEY_SETTINGSID + "=" + settingsid, 
				null,
				null, 
				null, 
				null, 
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;	

	}
	
	private Context myContext;
	private String DATABASE_PATH;

	/**
	 * Check if the database file already exists.
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDatabaseExists() {

	    // The file is opened read-only only to test that it exists and is a readable database. Any
	    // SQLiteException counts as absent. The handle is closed right away, so the check holds no
	    // connection open.
	    SQLiteDatabase checkDB = null;

	    try {
	        String myPath = DATABASE_PATH + DATABASE_NAME;
	        checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

	    } catch (SQLiteException e) {

	        //database doesn't exist yet.

	    }

	    if (checkDB != null) {

	        checkDB.close();

	    }

	    return checkDB == null ? false : true;
	}

	
	  /**
	   * Copies your database from your local assets-folder to the just created empty database in the
	   * system folder, from where it can be accessed and handled.
	   * This is done by transferring byte stream.
	   * */
	  public void copyDatabase() throws IOException {
		
		// created empty database, closed again so that no connection holds the file while the
		// asset replaces it
		open();
		close();
		
	    //Open your local db as the input stream
	    InputStream myInput = myContext.getAssets().open(DATABASE_NAME);    
	 
	    // Path to the just created empty db
	    String outFileName = DATABASE_PATH + DATABASE_NAME;
 
	    //Open the empty db as the output stream
	    OutputStream myOutput = new FileOutputStream(outFileName);
 
	    //transfer bytes from the inputfile to the outputfile
	    byte[] buffer = new byte[1024];
	    int length;
	    // read returns -1 at the end of the asset, which ends the loop. Each write copies only the
	    // bytes actually read, so a short final read such as 300 of 1024 writes 300.
	    try {
	      while ((length = myInput.read(buffer))>0){
	        myOutput.write(buffer, 0, length);
	      }
	      myOutput.flush();
	    } finally {
	      //Close the streams, also when a read or write fails
	      myOutput.close();
	      myInput.close();
	    }
	  }
}
