/*
 * Checks the deal detail screen and the about screen. A deal's status line, pin colour and share
 * text depend on the current local time, so a test that needs a deal on now calls
 * AppHost.sixPmToday and adds a deal for today around 18:00. Sharing and support mail go through a
 * chooser, whose wrapped intent chosen() unpacks. E-mail actions only go ahead once
 * installEmailApp registers an activity for "plain/text" sends. Telephony and network are switched
 * off through Robolectric shadows to reach the fallback views and alerts.
 */
package com.fendanix.happyhour;

import static com.fendanix.happyhour.AppHost.nextStarted;
import static com.fendanix.happyhour.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DealAndAboutTest extends SeededTest {

    private static DealActivity openDeal(int dealId) {
        // AppHost.open builds the screen directly, so this action is never resolved against the
        // manifest.
        return AppHost.open(DealActivity.class, new Intent("com.fendanix.happyhour.DealActivity").putExtra("dealID", dealId));
    }

    private static String alertTitle() {
        // getLatestDialog is the last dialog shown in the test, so each check has to follow the
        // action that raised it.
        return shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    /** Installs an e-mail app on the device, one that takes "plain/text" sends. */
    private static void installEmailApp() {
        // The resolve info only matches when this type string equals the one on the app's send
        // intent, so "plain/text" is kept exactly as it is.
        Intent send = new Intent(Intent.ACTION_SEND).setType("plain/text");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(send, mail);
    }

    private static Intent chosen(Activity from) {
        // Consumes the next started activity and expects a chooser. The real request is the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theDealScreenShowsADealOnNowWithAGreenPinAndSharesIt() {
        int today = AppHost.sixPmToday();
        // Deal 107 at location 10 runs 17:00 to 20:30 today. At local 18:xx it is on, and 20.5
        // renders as 8:30PM in the share text.
        AppHost.deal(db, 107, 10, today, 17f, 20.5f, "On now", "", "X", "", "", "", "", "0", "");
        installEmailApp();
        DealActivity deal = openDeal(107);

        assertEquals("THIS HAPPY HOUR IS ON!", text(deal, R.id.dealhoursindicator_textview));
        assertEquals("Aut Bar", text(deal, R.id.businessname_textview));
        assertEquals("Distance: 1,312 feet", text(deal, R.id.distance_textview));
        assertEquals("On now", text(deal, R.id.dealdescription_textview));
        GoogleMap map = ((MapFragment) deal.getFragmentManager().findFragmentById(R.id.single_map)).getMap();
        // The map keeps the markers added to it. The green pin marks a deal that is on; the next
        // test gets the red pin for one not yet on.
        assertEquals(R.drawable.a_pingreen, map.markers.get(0).options.icon.resourceId);
        assertEquals(View.VISIBLE, deal.findViewById(R.id.singlemap_linearlayout).getVisibility());
        assertEquals(View.VISIBLE, deal.findViewById(R.id.fixit_button).getVisibility());

        deal.findViewById(R.id.shareandroid_button).performClick();
        String message = chosen(deal).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("WHEN? Now until 8:30PM\n\nWHERE?\nAut Bar\n315 Braun Ct"));

        deal.findViewById(R.id.fixit_button).performClick();
        // The fix-it mail ends with the business, location and deal ids: business 1, location 10,
        // deal 107.
        assertTrue(chosen(deal).getStringExtra(Intent.EXTRA_TEXT).endsWith("Code B:1 L:10 D:107"));
        deal.findViewById(R.id.back_button).performClick();
        assertTrue(deal.isFinishing());
    }

    @Test
    public void aDealNotOnYetHasARedPinAndItsHoursRunPastMidnight() {
        DealActivity deal = openDeal(104);
        assertEquals("THIS HAPPY HOUR IS NOT ON QUITE YET", text(deal, R.id.dealhoursindicator_textview));
        // Deal 104 runs from 17.5 to 25. 17.5 is 5:30PM, and 25 wraps to 1AM on the next day,
        // Thursday.
        assertEquals("5:30PM WEDNESDAY - 1AM THURSDAY", text(deal, R.id.dealhours_textview));
        // 8000 m / 1609 ≈ 4.97, shown as 5.0 miles.
        assertEquals("Distance: 5.0 miles", text(deal, R.id.distance_textview));
        GoogleMap map = ((MapFragment) deal.getFragmentManager().findFragmentById(R.id.single_map)).getMap();
        assertEquals(R.drawable.a_pinred, map.markers.get(0).options.icon.resourceId);

        // Day 2 is Monday. When start and end fall on the same day, the start has no day name,
        // which leaves a double space before the dash.
        assertEquals("4PM  - 7PM MONDAY", deal.createDealTimeString(2, 16f, 19f));
        // Fractions are quarter hours: 22.25 is 10:15PM. 24.75 passes midnight to 12:45AM on the
        // next day, which wraps from day 7, Saturday, to Sunday.
        assertEquals("10:15PM SATURDAY - 12:45AM SUNDAY", deal.createDealTimeString(7, 22.25f, 24.75f));
    }

    @Test
    public void withoutEmailTelephonyOrNetworkTheDealScreenFallsBack() {
        // With telephony off and no active network, the map area is replaced by a no-internet
        // message, and the fix-it and SMS buttons are hidden.
        shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        ConnectivityManager network = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        DealActivity deal = openDeal(100);
        assertEquals(View.VISIBLE, deal.findViewById(R.id.nointernet_singlemap_textview).getVisibility());
        assertEquals(View.GONE, deal.findViewById(R.id.singlemap_linearlayout).getVisibility());
        assertEquals(View.GONE, deal.findViewById(R.id.fixit_button).getVisibility());
        assertEquals(View.GONE, deal.findViewById(R.id.sharesms_button).getVisibility());
        // The handlers are called directly with a null view. Each one shows its own alert: for the
        // missing telephony, and for having no e-mail app installed.
        deal.smsButtonPressed(null);
        assertEquals("No Telephone/Text Access", alertTitle());
        deal.fixItButtonPressed(null);
        assertEquals("No eMail Access", alertTitle());

        shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // A new screen is opened after telephony is turned back on, so the SMS button is checked
        // as built with the feature present.
        DealActivity withPhone = openDeal(100);
        withPhone.findViewById(R.id.sharesms_button).performClick();
        Intent sms = shadowOf(withPhone).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS body carries deal 100's description after "WHAT?".
        assertTrue(sms.getStringExtra("sms_body").contains("WHAT? $2 drafts"));
    }

    @Test
    public void theAboutScreenOpensFromTheMapViewAndOffersSupport() {
        MainActivity main = AppHost.startMain().get();
        main.findViewById(R.id.menumapview_button).performClick();
        main.findViewById(R.id.aboutmenu_button).performClick();
        // The about screen is built from the intent the map view started, so its back label comes
        // from what the app put in that intent.
        AboutActivity about = AppHost.open(AboutActivity.class, nextStarted(main));

        assertEquals("Map View", text(about, R.id.back_button));
        assertEquals("http://www.appmaker.example/data/citylist.html",
                shadowOf((WebView) about.findViewById(R.id.locationWebView)).getLastLoadedUrl());
        assertEquals(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(about),
                text(about, R.id.android_legalnotices_textview));

        // No e-mail app is installed yet, so the first tap alerts; after installEmailApp the same
        // button opens a chooser.
        about.findViewById(R.id.email_button).performClick();
        assertEquals("No eMail Access", alertTitle());
        installEmailApp();
        about.findViewById(R.id.email_button).performClick();
        assertEquals("HappyHour Android Support", chosen(about).getStringExtra(Intent.EXTRA_SUBJECT));
        about.findViewById(R.id.likeusonfacebook_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.back_button).performClick();
        assertTrue(about.isFinishing());
    }
}
