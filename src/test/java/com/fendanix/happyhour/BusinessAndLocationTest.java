/*
 * Covers the business name search on the main screen and the two screens it leads to: a business's
 * locations, and one location's details and deals. When the app starts a screen,
 * AppHost.nextStarted checks that the manifest resolves the request. The tests here open screens
 * directly with AppHost.open, passing fromIntent "Businesses", which the back button shows. Name
 * filtering finishes on another thread, so list counts are awaited with AppHost.waitFor. No
 * network is simulated through ConnectivityManager's shadow to reach the website alert.
 */
package com.fendanix.happyhour;

import static com.fendanix.happyhour.AppHost.nextStarted;
import static com.fendanix.happyhour.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BusinessAndLocationTest extends SeededTest {

    private static String rowText(ListView list, int position, int id) {
        // getView with a null convertView inflates a fresh row for that position, so the text is
        // what the adapter would show without the ListView laying anything out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static Intent screen(String action, String key, int id) {
        // fromIntent names the screen that opened this one, and the opened screen shows it on its
        // back button.
        return new Intent(action).putExtra(key, id).putExtra("fromIntent", "Businesses");
    }

    @Test
    public void theNameSearchFiltersBusinessesAndOpensTheRightScreen() throws Exception {
        final MainActivity main = AppHost.startMain().get();
        main.findViewById(R.id.menusearchbyname_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.businessnamesearch_view).getVisibility());
        final ListView businesses = main.findViewById(R.id.business_listview);
        assertEquals(3, businesses.getAdapter().getCount());
        // Business 1 has a single location, so its row shows that location's city and state.
        // Business 2 has three and shows the count.
        assertEquals("Ann Arbor, MI", rowText(businesses, 0, R.id.locations_textview));
        assertEquals("3 Locations", rowText(businesses, 1, R.id.locations_textview));

        ((EditText) main.findViewById(R.id.business_searchbar)).setText("tract");
        // The filter finishes off the main thread, and "tract" matches only business 2's name.
        AppHost.waitFor(() -> businesses.getAdapter().getCount() == 1);
        assertEquals("Blue Tractor", rowText(businesses, 0, R.id.businessname_textview));
        shadowOf(businesses).performItemClick(0);
        Intent business = nextStarted(main);
        assertEquals(2, business.getIntExtra("businessID", 0));
        assertEquals("Businesses", business.getStringExtra("fromIntent"));

        main.findViewById(R.id.searchclear_button).performClick();
        assertEquals("", text(main, R.id.business_searchbar));
        AppHost.waitFor(() -> businesses.getAdapter().getCount() == 3);
        shadowOf(businesses).performItemClick(0);
        // After clearing, row 0 is business 1. With only one location, tapping it goes straight to
        // location 10 instead of a business screen.
        assertEquals(10, nextStarted(main).getIntExtra("locationID", 0));
    }

    @Test
    public void theBusinessScreenGroupsItsLocationsByState() {
        BusinessActivity business = AppHost.open(BusinessActivity.class,
                screen("com.fendanix.happyhour.BusinessActivity", "businessID", 2));
        assertEquals("Businesses", text(business, R.id.back_button));
        assertEquals("Blue Tractor", text(business, R.id.businessname_textview));
        ListView locations = business.findViewById(R.id.location_listview);
        assertEquals(3, locations.getAdapter().getCount());
        // Michigan's two locations come before Ohio's, and the state header shows only on the
        // first row of each state.
        assertEquals("Michigan", rowText(locations, 0, R.id.statename_textview));
        assertEquals(View.GONE, locations.getAdapter().getView(1, null, locations)
                .findViewById(R.id.statename_textview).getVisibility());
        assertEquals("Ypsilanti", rowText(locations, 1, R.id.cityname_textview));
        assertEquals("Ohio", rowText(locations, 2, R.id.statename_textview));
        // Location 21 has one seeded deal, 105.
        assertEquals("Happy Hour Deals: 1", rowText(locations, 2, R.id.deals_textview));

        // Position 2 is the Ohio row, location 21.
        shadowOf(locations).performItemClick(2);
        Intent location = nextStarted(business);
        assertEquals(21, location.getIntExtra("locationID", 0));
        business.findViewById(R.id.back_button).performClick();
        assertTrue(business.isFinishing());
    }

    @Test
    public void theLocationScreenShowsItsDealsAndOpensOne() {
        LocationActivity location = AppHost.open(LocationActivity.class,
                screen("com.fendanix.happyhour.LocationActivity", "locationID", 10));
        assertEquals("Aut Bar", text(location, R.id.businessname_textview));
        assertEquals("315 Braun Ct", text(location, R.id.address_textview));
        // City, state and zip, with two spaces before the zip.
        assertEquals("Ann Arbor, MI  48104", text(location, R.id.csz_textview));
        // Location 10 stores 400 m, and 400 / 0.3048 ≈ 1312 feet. Short distances are shown in
        // feet with a thousands separator.
        assertEquals("Distance: 1,312 feet", text(location, R.id.distance_textview));
        ListView deals = location.findViewById(R.id.locationdeal_listview);
        assertEquals(2, deals.getAdapter().getCount());
        // On this screen each deal row's title is its day, and its distance field is left empty.
        assertEquals("MONDAY", rowText(deals, 0, R.id.dealtitle_textview));
        assertEquals("", rowText(deals, 0, R.id.dealdistance_textview));

        location.findViewById(R.id.phone_button).performClick();
        Intent call = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is location()'s fixed prefix plus the id 10.
        assertEquals("tel:734-555-0110", call.getDataString());
        location.findViewById(R.id.website_button).performClick();
        assertEquals("http://autbar.example", shadowOf(location).getNextStartedActivity().getDataString());

        // Position 1 is deal 101, location 10's Tuesday deal after the Monday one.
        shadowOf(deals).performItemClick(1);
        assertEquals(101, nextStarted(location).getIntExtra("dealID", 0));
    }

    @Test
    public void theWebsiteButtonAlertsWithoutANetworkAndIsOffWithoutASite() {
        ConnectivityManager network = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as no connection, so the website tap shows an alert instead
        // of starting a browser.
        shadowOf(network).setActiveNetworkInfo(null);
        LocationActivity location = AppHost.open(LocationActivity.class,
                screen("com.fendanix.happyhour.LocationActivity", "locationID", 10));
        location.findViewById(R.id.website_button).performClick();
        assertEquals("No Internet Access", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals(null, shadowOf(location).getNextStartedActivity());

        LocationActivity noSite = AppHost.open(LocationActivity.class,
                screen("com.fendanix.happyhour.LocationActivity", "locationID", 20));
        // Location 20 was seeded with an empty website, so its button is disabled and blank.
        assertFalse(noSite.findViewById(R.id.website_button).isEnabled());
        assertEquals("", text(noSite, R.id.website_button));
    }
}
