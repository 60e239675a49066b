/*
 * Robolectric tests of what MainActivity's start does with the HappyHour.db file. On a first start
 * it creates the file with default settings. A later start shows the saved search on the menu
 * buttons. A file stamped version 1 is rebuilt empty, and one stamped with a later version ends
 * the screen with an error dialog. Each test drives AppHost.startMain and then opens its own
 * DBAdapter to inspect what the start left behind.
 */
package com.fendanix.happyhour;

import static com.fendanix.happyhour.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunCopiesTheDatabaseThenALaterStartRestoresTheSearch() {
        ActivityController<MainActivity> first = AppHost.startMain();
        MainActivity main = first.get();

        assertTrue(new File(main.getApplicationInfo().dataDir + "/databases/HappyHour.db").exists());
        assertEquals("0 HappyHours", text(main, R.id.menulistview_button));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nonefound_textview).getVisibility());

        DBAdapter db = AppHost.db();
        Cursor settings = db.getSettingsById(0);
        // searchday -1 and locationsearchtype Current are what the first start leaves in settings
        // row 0.
        assertEquals(-1, settings.getInt(settings.getColumnIndex("searchday")));
        assertEquals("Current", settings.getString(settings.getColumnIndex("locationsearchtype")));
        // Saves day 3, hour 17, type Beer and sort Name. The restarted screen shows these as
        // Tuesday, 5pm, Beer and Name, so day 3 reads as Tuesday and hour 17 as 5pm.
        db.updateLastSearch(0, 3, 17, "Beer", "Name", "User");
        // The first screen's lifecycle is run to its end, so the next startMain builds a new
        // activity that reads the saved search.
        first.pause().stop().destroy();

        MainActivity again = AppHost.startMain().get();
        assertEquals("DAY\nTuesday", text(again, R.id.daymenu_button));
        assertEquals("TIME\n5pm", text(again, R.id.timemenu_button));
        assertEquals("TYPE\nBeer", text(again, R.id.typemenu_button));
        assertEquals("SORT\nName", text(again, R.id.sortmenu_button));
    }

    @Test
    public void aDatabaseFromVersionOneIsMadeAnewOnStart() {
        DBAdapter old = AppHost.db();
        AppHost.seed(old);
        // Stamping the seeded file as version 1 and closing it makes the next open treat it as
        // old. After the start, it holds no locations and no deal 100, but still has one settings
        // row.
        old.db.setVersion(1);
        old.close();

        MainActivity main = AppHost.startMain().get();
        assertEquals("0 HappyHours", text(main, R.id.menulistview_button));
        DBAdapter db = AppHost.db();
        assertEquals(0, db.getAllLocations().getCount());
        assertEquals(0, db.getDealById(100).getCount());
        assertEquals(1, db.getSettingsById(0).getCount());
    }

    @Test
    public void aDatabaseThatWillNotOpenShowsTheErrorAndEndsTheScreen() {
        // A database from a later version: the helper refuses to downgrade it.
        SQLiteDatabase newer = AppHost.app().openOrCreateDatabase("HappyHour.db", Context.MODE_PRIVATE, null);
        // Closing releases the file, so the app's own open sees version 3.
        newer.setVersion(3);
        newer.close();

        MainActivity main = AppHost.startMain().get();
        assertEquals("Database Error", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        assertTrue(main.isFinishing());
    }
}
