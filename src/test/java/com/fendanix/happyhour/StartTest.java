package com.fendanix.happyhour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunCopiesTheDatabaseThenALaterStartRestoresTheSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());

        ActivityController<? extends Activity> first = Robolectric.buildActivity(launcher, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Activity main = first.get();

        assertTrue(new File(app.getApplicationInfo().dataDir + "/databases/HappyHour.db").exists());
        assertEquals("0 HappyHours", ((Button) main.findViewById(R.id.menulistview_button)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.nonefound_textview).getVisibility());

        DBAdapter db = new DBAdapter(app).open();
        Cursor settings = db.getSettingsById(0);
        assertEquals(-1, settings.getInt(settings.getColumnIndex("searchday")));
        assertEquals("Current", settings.getString(settings.getColumnIndex("locationsearchtype")));
        db.updateLastSearch(0, 3, 17, "Beer", "Name", "User");
        db.close();
        first.pause().stop().destroy();

        Activity again = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals("DAY\nTuesday", ((Button) again.findViewById(R.id.daymenu_button)).getText().toString());
        assertEquals("TYPE\nBeer", ((Button) again.findViewById(R.id.typemenu_button)).getText().toString());
    }
}
