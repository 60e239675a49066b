/*
 * Exercises the main screen's area menu: searching a named place, choosing a search distance, and
 * following the device's own location fix. Each path ends with the app recording a start of
 * LocationUpdateIntentService. The tests run that service through AppHost.runStartedService, read
 * its lastLat extra, and check that the list and count refresh. DeviceGeocoder is installed as a
 * shadow, and searchFor fills its static found list with the addresses a search should return. The
 * last test runs the service alone and compares every stored distance with
 * Location.distanceBetween.
 */
package com.fendanix.happyhour;

import static com.fendanix.happyhour.AppHost.runStartedService;
import static com.fendanix.happyhour.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class AreaTest extends SeededTest {

    private static Address place(double lat, double lon) {
        // Only the coordinates matter to the search; the locale just gives the Address the one it
        // needs.
        Address address = new Address(Locale.US);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    private static MainActivity searchFor(String placeName, Address... found) {
        MainActivity main = AppHost.startMain().get();
        // found is static and shared by every test, so it is cleared before adding. Passing no
        // addresses leaves it empty, which the not-found test uses.
        DeviceGeocoder.found.clear();
        Collections.addAll(DeviceGeocoder.found, found);
        main.findViewById(R.id.areamenu_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.locationCriteria_view).getVisibility());
        // toggleSearchAll switches the area menu into place-search mode. The label and the search
        // bar are checked before typing, so a failure points at the toggle and not at the search.
        main.findViewById(R.id.toggleSearchAll_button).performClick();
        assertEquals("AREA\nSearch", text(main, R.id.areamenu_button));
        assertEquals(View.VISIBLE, main.findViewById(R.id.location_searchbar).getVisibility());
        ((EditText) main.findViewById(R.id.location_searchbar)).setText(placeName);
        main.findViewById(R.id.locationSearch_button).performClick();
        // Runs whatever the search click posted to the main looper before the caller checks the
        // screen.
        AppHost.idle();
        return main;
    }

    @Test
    public void aSearchedPlaceRecalculatesTheDistancesAndTheList() {
        MainActivity main = searchFor("Ypsilanti, MI", place(42.2411, -83.6130));
        assertEquals(View.GONE, main.findViewById(R.id.locationCriteria_view).getVisibility());
        // The distance status stays shown until the recorded recalculation actually runs.
        assertEquals(View.VISIBLE, main.findViewById(R.id.distanceStatus_layout).getVisibility());

        Intent recalculation = runStartedService();
        assertEquals(42.2411, recalculation.getDoubleExtra("lastLat", 0), 1e-9);
        assertEquals(View.GONE, main.findViewById(R.id.distanceStatus_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.areamenu_button).getVisibility());
        // The searched point is location 22's own coordinates, so its deal 104 becomes the nearest
        // and the only one counted. The Ann Arbor rows, several miles away, drop out.
        assertEquals("1 HappyHour", text(main, R.id.menulistview_button));
        ListView deals = main.findViewById(R.id.deal_listview);
        assertEquals(104, deals.getAdapter().getItemId(0));
    }

    @Test
    public void aPlaceNotFoundShowsAnAlertAndChangesNothing() {
        MainActivity main = searchFor("Nowhere at all");
        assertEquals("Not Found", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // A failed search starts no service, so the distances and the count of 3 stay as seeded.
        assertNull(runStartedService());
        assertEquals("3 HappyHours", text(main, R.id.menulistview_button));
    }

    @Test
    public void aDistanceButtonWidensTheSearchAndIsRestoredOnANewStart() {
        ActivityController<MainActivity> first = AppHost.startMain();
        MainActivity main = first.get();
        main.findViewById(R.id.areamenu_button).performClick();
        // distance03 is the 5-mile choice. 5 × 1609 is about 8045 m, which takes in locations 10,
        // 20, 30 and 22 (8000 m) and so deals 100 to 104. Location 21, at 60000 m, stays out.
        main.findViewById(R.id.distance03_button).performClick();
        assertEquals("AREA\n5 Miles", text(main, R.id.areamenu_button));
        assertEquals("5 HappyHours", text(main, R.id.menulistview_button));
        ImageView chosen = main.findViewById(R.id.distance03_imageview);
        assertEquals(R.drawable.a_distanceselected, shadowOf(chosen.getDrawable()).getCreatedFromResId());
        ImageView other = main.findViewById(R.id.distance01_imageview);
        assertEquals(R.drawable.a_distanceunselected, shadowOf(other.getDrawable()).getCreatedFromResId());

        ListView deals = main.findViewById(R.id.deal_listview);
        // Only location 30's 3000 m gives 1.9 miles: 3000 / 1609 ≈ 1.86, shown to one decimal.
        View far = deals.getAdapter().getView(1, null, deals);
        assertEquals("1.9 miles", ((TextView) far.findViewById(R.id.dealdistance_textview)).getText().toString());
        // The first activity is torn down before a new one starts, so the restored "5 Miles" must
        // come from saved settings, not from live state.
        first.pause().stop().destroy();

        MainActivity again = AppHost.startMain().get();
        assertEquals("AREA\n5 Miles", text(again, R.id.areamenu_button));
        assertEquals("5 HappyHours", text(again, R.id.menulistview_button));
    }

    /** Gives the device a GPS fix at Ypsilanti; returns its LocationManager. */
    private static LocationManager deviceFixAtYpsilanti() {
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.2411);
        fix.setLongitude(-83.6130);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands this fix to getLastKnownLocation for the GPS provider.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return manager;
    }

    @Test
    public void theDevicesFixIsSavedAndItsUpdatesStartARecalculation() {
        LocationManager manager = deviceFixAtYpsilanti();
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        AppHost.startMain();
        Cursor settings = db.getSettingsById(0);
        // Starting the main screen writes the fix's latitude into settings row 0 as text. The
        // cursor is read without a move, so the test needs getSettingsById to return it on its
        // first row.
        assertEquals("42.2411", settings.getString(settings.getColumnIndex("lastlat")));
        assertEquals(42.2411, runStartedService().getDoubleExtra("lastLat", 0), 1e-9);

        Location moved = new Location(fix);
        moved.setLatitude(41.6528);
        moved.setLongitude(-83.5379);
        // The later time makes this fix newer than the first. simulateLocation passes it to
        // registered listeners, and the app answers with a second recorded service start that
        // carries the new latitude.
        moved.setTime(fix.getTime() + 1000);
        shadowOf(manager).simulateLocation(moved);
        AppHost.idle();
        assertEquals(41.6528, runStartedService().getDoubleExtra("lastLat", 0), 1e-9);
    }

    @Test
    public void aSearchBeforeTheLocationClientConnectsUsesTheDevicesFix() {
        deviceFixAtYpsilanti();
        // Resumed, but the client's onConnected is still queued when the user searches.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
        // No idle has run since resume, so main-looper work queued during startup is still pending
        // when these clicks happen, and the search has to use the last known fix.
        main.findViewById(R.id.areamenu_button).performClick();
        main.findViewById(R.id.locationSearch_button).performClick();
        assertEquals(42.2411, runStartedService().getDoubleExtra("lastLat", 0), 1e-9);
    }

    @Test
    public void theServiceWritesTheDistanceOfEveryLocation() {
        // A location with a null distance brings the count to six and checks that the service also
        // fills in an unmeasured row.
        AppHost.location(db, 40, 1, "1 Main St", "Ann Arbor", "MI", "42.2812", "-83.7481", null, "");
        Intent intent = new Intent(AppHost.app(), LocationUpdateIntentService.class);
        intent.putExtra("lastLat", 42.281).putExtra("lastLon", -83.748);
        // The service runs directly, with the coordinates as extras, just as runStartedService
        // does after a recorded start.
        Robolectric.buildService(LocationUpdateIntentService.class, intent).create().get().onHandleIntent(intent);

        Cursor locations = db.getAllLocations();
        assertEquals(6, locations.getCount());
        float[] meters = new float[1];
        // The do/while reads the current row before moving, so getAllLocations must return its
        // cursor already on the first row. Each stored distance must be within 1 m of
        // distanceBetween measured from the same point.
        do {
            Location.distanceBetween(42.281, -83.748,
                    Double.parseDouble(locations.getString(locations.getColumnIndex("locationlat"))),
                    Double.parseDouble(locations.getString(locations.getColumnIndex("locationlon"))), meters);
            assertEquals(meters[0], locations.getFloat(locations.getColumnIndex("locationdistance")), 1f);
        } while (locations.moveToNext());
    }
}
