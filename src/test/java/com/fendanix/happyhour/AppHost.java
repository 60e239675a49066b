/*
 * Test helpers that act as the device, the system and the user around the app's screens under
 * Robolectric. Every path goes through app(), which grants fine-location permission first, so any
 * screen or service started here already has it. Screens start through startMain or open, and idle
 * then drains the main looper so work the app posted during startup has run before a test reads
 * views. The activities and services the app asks for are recorded, and nextStarted and
 * runStartedService take them off those queues one at a time. seed, location and deal write fixed
 * rows through DBAdapter, and the tests work out their expected counts, orders and labels from
 * those stored distances and hours.
 */
package com.fendanix.happyhour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the device and its user for the tests: starts screens, idles, waits, seeds data. */
final class AppHost {

    /**
     * Calendar.DAY_OF_WEEK values (Sunday is 1). The deal rows' day column uses the same
     * numbering, and so does the value sixPmToday returns.
     */
    static final int MONDAY = 2, TUESDAY = 3, WEDNESDAY = 4;

    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted on every call, not once, so it holds whichever helper a test
        // reaches first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    static DBAdapter db() {
        // Each call opens a new adapter on the test application, and nothing here closes it.
        return new DBAdapter(app()).open();
    }

    /** Starts the launcher activity that the manifest names, as the launcher would. */
    static ActivityController<MainActivity> startMain() {
        Application app = app();
        // Asking the package manager for the launch intent, rather than naming MainActivity, also
        // checks that the manifest declares MainActivity as the launcher; the assert below fails
        // if another activity is.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible in order. The idle after it
        // drains messages those steps posted to the main looper.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return main;
    }

    /** The activity that the given one asked for, after checking that the manifest resolves it. */
    static Intent nextStarted(Activity from) {
        // getNextStartedActivity removes the intent from the recorded queue, so a second call
        // returns the next one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // resolveActivity returns null when no manifest entry matches. An implicit intent with an
        // undeclared action therefore fails here rather than later.
        assertNotNull("not resolved: " + intent, app().getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Unlike nextStarted, nothing is resolved against the manifest: the given class is built
        // whatever the intent names.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Plays the system's part for a service that the app started (Robolectric only records it):
     * builds it, runs its intent and delivers its broadcasts. Returns the intent, or null.
     */
    static Intent runStartedService() {
        // Also consumes the recorded start, so the result is null when the app started no service
        // since the last call, which the not-found search test relies on.
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent != null) {
            // Only LocationUpdateIntentService is built, whatever component the intent names, and
            // onHandleIntent runs synchronously on the test thread. The idle that follows delivers
            // what it sent back through the main looper.
            Robolectric.buildService(LocationUpdateIntentService.class, intent).create().get().onHandleIntent(intent);
            idle();
        }
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads (AsyncTasks, filters) while the main looper runs. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds. Each pass idles the main looper so results that
        // background work posts back reach the views the condition reads. fail throws, so a
        // timeout ends the loop with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
        // A last idle runs anything posted during the pass that made the condition true.
        idle();
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is not in the activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets the local time zone so that it is now 18:xx here; returns today's Calendar day. */
    static int sixPmToday() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Picks a whole-hour offset in -12..11 that maps the current UTC hour to 18. At 23:xx UTC,
        // floorMod(18 - 23 + 12, 24) - 12 = 7 - 12 = -5, and 23 - 5 = 18. At 03:xx UTC it gives 27
        // mod 24 - 12 = -9, so local time is 18:xx on the previous UTC day.
        int offset = Math.floorMod(18 - utc.get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        // Minutes are left as they are, so a deal window must cover all of 18:00 to 18:59 to be on
        // for certain.
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "Test"));
        // Read after setDefault, so this is the local day, which can differ from the UTC day.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Three businesses near Ann Arbor (the default search point). Distances are stored in meters:
     * 1 mile is 1609 m.
     */
    static void seed(DBAdapter db) {
        String d = "06/01/2013 01:15:00";
        db.insertBusiness(1, "Aut Bar", "aut bar", d, d, "A", "Server");
        db.insertBusiness(2, "Blue Tractor", "blue tractor", d, d, "A", "Server");
        db.insertBusiness(3, "Casa Dominick's", "casa dominicks", d, d, "A", "Server");
        // Distances are written as given, not computed from lat/lon. Location 10 is 400 m (shown
        // as 1,312 feet), 20 is exactly 1000 m, 30 is 3000 m (1.9 miles), 22 is 8000 m (5.0
        // miles), and 21 is 60000 m, outside every cut the tests use. Business 2 owns three of
        // these locations, in two states.
        location(db, 10, 1, "315 Braun Ct", "Ann Arbor", "MI", "42.2812", "-83.7481", 400f, "http://autbar.example");
        location(db, 20, 2, "207 E Washington St", "Ann Arbor", "MI", "42.2799", "-83.7470", 1000f, "");
        location(db, 22, 2, "20 E Michigan Ave", "Ypsilanti", "MI", "42.2411", "-83.6130", 8000f, "");
        location(db, 21, 2, "5 S Summit St", "Toledo", "OH", "41.6528", "-83.5379", 60000f, "");
        location(db, 30, 3, "812 Monroe St", "Ann Arbor", "MI", "42.2730", "-83.7390", 3000f, "");
        // Hours are fractional (17.5 is 5:30 PM), and an end past 24 runs into the next day, as
        // 104 does to 1 AM. The six "X" columns are the big, beer, wine, liquor, martini and food
        // flags. Only 102 is featured ("1") and has an image.
        deal(db, 100, 10, MONDAY, 16f, 19f, "$2 drafts", "", "X", "", "", "", "", "0", "");
        deal(db, 101, 10, TUESDAY, 17f, 20f, "Half-price appetizers", "", "", "", "", "", "X", "0", "");
        deal(db, 102, 20, MONDAY, 20f, 23f, "Wine and cheese", "X", "", "X", "", "", "X", "1", "feature.png");
        deal(db, 103, 30, MONDAY, 16f, 18f, "Margaritas", "", "", "", "X", "", "", "0", "");
        deal(db, 104, 22, WEDNESDAY, 17.5f, 25f, "Martini night", "", "", "", "", "X", "", "0", "");
        deal(db, 105, 21, WEDNESDAY, 16f, 19f, "Pitchers", "", "X", "", "", "", "", "0", "");
    }

    static void location(DBAdapter db, int id, int business, String address, String city, String state,
            String lat, String lon, Float distance, String website) {
        // Zip and the trailing values are the same for every location. The phone is a fixed prefix
        // plus the id, so location 10's number ends in 0110. distance is a Float so a test can
        // pass null for a location that has no measured distance.
        db.insertLocation(id, business, address, city, state, "48104", "734-555-01" + id, "", website,
                lat, lon, distance, "", null, null, "06/01/2013", null, "A", "Server");
    }

    static void deal(DBAdapter db, int id, int location, int day, float start, float end, String description,
            String big, String beer, String wine, String liquor, String martini, String food, String featured,
            String image) {
        // start and end are hours as floats. featured is a string the lists rank on (the tests use
        // "", "0", "1" and "2"), and image is a file name that featured rows load.
        db.insertDeal(id, location, day, start, end, description, big, beer, wine, liquor, martini, food, "",
                featured, image, "06/01/2013", null, "A", "Server");
    }

    private AppHost() {
    }
}
