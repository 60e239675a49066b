/*
 * Robolectric tests of the app's data update, which downloads a file on a background task and
 * replaces the database contents. checkNow follows the user's path: tap the update button, confirm
 * the Check for Updates dialog, drain the main looper, then wait until the update status bar is
 * hidden, which marks the task as finished. The first test runs two updates in a row and checks
 * the counts and the settings date in between. The second test builds the inner download task by
 * reflection to feed it a URL that answers 404.
 */
package com.fendanix.happyhour;

import static com.fendanix.happyhour.AppHost.runStartedService;
import static com.fendanix.happyhour.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs against the stand-in update server (bash stubs/serve mvn test). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    /** Taps the update button, then Check Now, and waits for the update to finish. */
    private static void checkNow(final MainActivity main) throws InterruptedException {
        main.findViewById(R.id.menuupdate_button).performClick();
        AlertDialog ask = latestAlert();
        assertEquals("Check for Updates?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The download finishes off the main thread, so the status layout only goes GONE once its
        // result is posted; waitFor holds the test until then.
        AppHost.waitFor(() -> main.findViewById(R.id.updateStatus_layout).getVisibility() == View.GONE);
    }

    @Test
    public void anUpdateReplacesTheDataAndTheListShowsTheNewDeals() throws Exception {
        AppHost.seed(AppHost.db());
        MainActivity main = AppHost.startMain().get();
        assertEquals("Check for Updates?", shadowOf(latestAlert()).getTitle().toString()); // last update in 2013

        checkNow(main);
        assertEquals("Update Complete", text(main, R.id.updateStatus_textview));
        DBAdapter db = AppHost.db();
        assertEquals(3, db.getAllBusinesses().getCount());
        assertEquals(0, db.getDealById(107).getCount());
        Cursor settings = db.getSettingsById(0);
        // Only the first ten characters, the MM/dd/yyyy date, are compared, so the stored time of
        // day does not matter; they must equal today's date in US format.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()),
                settings.getString(settings.getColumnIndex("datelastupdated")).substring(0, 10));

        assertTrue(runStartedService() != null); // distances of the new locations
        // Once the started service has run, the list button counts six deals from the new data.
        assertEquals("6 HappyHours", text(main, R.id.menulistview_button));

        // A second check against the same server data finds nothing newer and leaves the three
        // businesses as they were.
        checkNow(main);
        assertEquals("No New Updates", shadowOf(latestAlert()).getTitle().toString());
        assertEquals(3, db.getAllBusinesses().getCount());
    }

    @Test
    public void aMissingFileShowsItsStatusCodeAndTurnsTheStatusOff() throws Exception {
        final MainActivity main = AppHost.startMain().get();
        // Made visible first, so that the wait below can tell when the task hides it again.
        main.findViewById(R.id.updateStatus_layout).setVisibility(View.VISIBLE);
        // getHappyHourFile is an inner class of MainActivity, so its constructor takes the
        // activity as its argument. setAccessible lets the test call it.
        Class<?> download = Class.forName(MainActivity.class.getName() + "$getHappyHourFile");
        Constructor<?> constructor = download.getDeclaredConstructor(MainActivity.class);
        constructor.setAccessible(true);
        ((AsyncTask<String, ?, ?>) constructor.newInstance(main)).execute("http://www.updates.example/data/NoSuchFile.json");
        AppHost.waitFor(() -> main.findViewById(R.id.updateStatus_layout).getVisibility() == View.GONE);

        assertEquals("Error", shadowOf(latestAlert()).getTitle().toString());
        // The error message ends with the HTTP status, 404 for the missing file. The update button
        // is shown again afterwards.
        assertTrue(message(latestAlert()).endsWith("Status Code: 404"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuupdate_button).getVisibility());
    }
}
