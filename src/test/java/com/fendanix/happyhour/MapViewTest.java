/*
 * Robolectric tests that open the map view over AppHost's seeded data and read back what the app
 * handed to the GoogleMap stub: its circle, markers, pin icons, callout adapter and click
 * listener. showMap taps the map button and drains the main looper before fetching the fragment's
 * map, so the app's marker drawing has run by then. titles turns the markers into one space-joined
 * string for the assertions to compare. The same GoogleMap object stays in use after later taps,
 * so a redraw shows up in the map already fetched.
 */
package com.fendanix.happyhour;

import static com.fendanix.happyhour.AppHost.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest extends SeededTest {

    private static GoogleMap showMap(MainActivity main) {
        main.findViewById(R.id.menumapview_button).performClick();
        AppHost.idle();
        return ((MapFragment) main.getFragmentManager().findFragmentById(R.id.multiple_map)).getMap();
    }

    private static String titles(GoogleMap map) {
        StringBuilder titles = new StringBuilder();
        for (Marker marker : map.markers) {
            titles.append(marker.getTitle()).append(' ');
        }
        // trim drops the trailing space, so a map with no markers gives an empty string.
        return titles.toString().trim();
    }

    @Test
    public void theMapMarksTheListedLocationsAndACalloutOpensOne() {
        MainActivity main = AppHost.startMain().get();
        GoogleMap map = showMap(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dealmap_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.deal_listview).getVisibility());
        assertFalse(main.findViewById(R.id.sortmenu_button).isEnabled());
        assertTrue(main.findViewById(R.id.menumapview_button).isSelected());
        // 1609.34 metres is one mile, so the circle drawn around the search point has a one-mile
        // radius.
        assertEquals(1609.34, map.circle.radius, 0.01);
        assertEquals(42.281, map.circle.center.latitude, 1e-9);
        // One marker per listed location, in the order the app added them: 10, then 20.
        assertEquals("10 20", titles(map));

        // Calls the app's callout adapter directly, as the map would when marker 0 is tapped. The
        // distance text is expected with a thousands separator.
        View callout = map.infoWindowAdapter.getInfoContents(map.markers.get(0));
        assertEquals("Aut Bar", ((TextView) callout.findViewById(R.id.callout_businessname_textview)).getText().toString());
        assertEquals("Ann Arbor, MI  48104", ((TextView) callout.findViewById(R.id.callout_csz_textview)).getText().toString());
        assertEquals("Distance: 1,312 feet", ((TextView) callout.findViewById(R.id.callout_distance_textview)).getText().toString());
        // Tapping the callout starts the location screen for marker 0, with the extras locationID
        // 10 and fromIntent "Map View".
        map.onInfoWindowClickListener.onInfoWindowClick(map.markers.get(0));
        Intent location = nextStarted(main);
        assertEquals(10, location.getIntExtra("locationID", 0));
        assertEquals("Map View", location.getStringExtra("fromIntent"));

        main.findViewById(R.id.daymenu_button).performClick();
        // Picking entry 5 (Tuesday) in the day list makes the app rebuild the markers on the same
        // map, and only location 10 is left.
        shadowOf((ListView) main.findViewById(R.id.criteria_listview)).performItemClick(5); // Tuesday
        assertEquals("10", titles(map));
    }

    @Test
    public void aLocationWithADealOnNowIsGreenAndTheOthersRed() {
        int today = AppHost.sixPmToday();
        // Adds deal 107 on location 10 for the day that sixPmToday returns. The test expects this
        // deal to count as on now, so location 10's pin turns green while location 20's stays red.
        AppHost.deal(db, 107, 10, today, 17f, 20f, "On now", "", "X", "", "", "", "", "0", "");
        GoogleMap map = showMap(AppHost.startMain().get());
        assertEquals("10 20", titles(map));
        assertEquals(R.drawable.a_pingreen, map.markers.get(0).options.icon.resourceId);
        assertEquals(R.drawable.a_pinred, map.markers.get(1).options.icon.resourceId);
    }

    @Test
    public void withoutANetworkTheMapWarns() {
        ConnectivityManager network = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network means the app finds no connection when the map opens, so it
        // shows a warning dialog.
        shadowOf(network).setActiveNetworkInfo(null);
        showMap(AppHost.startMain().get());
        assertEquals("No Internet Access", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }
}
