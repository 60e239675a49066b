/*
 * Drives the main screen's deal list through its day, type and sort menus and checks what each row
 * shows. All the menus share one criteria list. Tapping a menu button fills it; tapping an entry
 * applies the choice, relabels the button, closes the view and updates the count on the list
 * button. The chosen criteria survive a restart. Rows are built from the adapter with getView, and
 * row() finds a deal by its item id because the order changes with the criteria. Featured rows and
 * the on-now status are checked with extra deals, using AppHost.sixPmToday for the time-based
 * case.
 */
package com.fendanix.happyhour;

import static com.fendanix.happyhour.AppHost.MONDAY;
import static com.fendanix.happyhour.AppHost.nextStarted;
import static com.fendanix.happyhour.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DealListTest extends SeededTest {

    private static ListView chooseDay(MainActivity main, int position) {
        // Idling after each tap lets whatever the tap posted run before the next step reads the
        // views.
        main.findViewById(R.id.daymenu_button).performClick();
        AppHost.idle();
        shadowOf((ListView) main.findViewById(R.id.criteria_listview)).performItemClick(position);
        AppHost.idle();
        return main.findViewById(R.id.deal_listview);
    }

    private static View row(ListView deals, long dealId) {
        // Searches by item id because the row order changes with day, sort and featured ranking.
        for (int i = 0; i < deals.getAdapter().getCount(); i++) {
            if (deals.getAdapter().getItemId(i) == dealId) {
                return deals.getAdapter().getView(i, null, deals);
            }
        }
        // Fails the test when the deal is not in the current list.
        throw new AssertionError("no row for deal " + dealId);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aDayCriterionFiltersTheListAndComesBackAfterARestart() {
        ActivityController<MainActivity> first = AppHost.startMain();
        MainActivity main = first.get();
        // Before any choice the count is the seeded deals within the default distance: 100, 101
        // and 102, at 400 m and 1000 m. 103, at 3000 m, is outside it.
        assertEquals("3 HappyHours", text(main, R.id.menulistview_button));

        main.findViewById(R.id.daymenu_button).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.criteria_view).getVisibility());
        ListView criteria = main.findViewById(R.id.criteria_listview);
        // Position 4 is Monday, which chooseDay's callers also rely on; position 1 is Today.
        assertEquals("Monday", criteria.getItemAtPosition(4).toString());
        shadowOf(criteria).performItemClick(4);
        AppHost.idle();

        assertEquals(View.GONE, main.findViewById(R.id.criteria_view).getVisibility());
        assertEquals("DAY\nMonday", text(main, R.id.daymenu_button));
        // Monday leaves 100 and 102. 103 is also a Monday deal, but its location is outside the
        // distance.
        assertEquals("2 HappyHours", text(main, R.id.menulistview_button));
        first.pause().stop().destroy();

        MainActivity again = AppHost.startMain().get();
        assertEquals("DAY\nMonday", text(again, R.id.daymenu_button));
        ListView deals = again.findViewById(R.id.deal_listview);
        assertEquals(2, deals.getAdapter().getCount());
        assertEquals(102, deals.getAdapter().getItemId(0)); // featured first when a day is chosen

        View regular = row(deals, 100);
        assertEquals("Aut Bar", rowText(regular, R.id.dealtitle_textview));
        assertEquals("$2 drafts", rowText(regular, R.id.dealdescription_textview));
        // Deal 100 runs from 16 to 19, shown as 4PM - 7PM with no day names in this list.
        assertEquals("4PM - 7PM", rowText(regular, R.id.dealhours_textview));
        // 400 m / 0.3048 ≈ 1312 feet.
        assertEquals("1,312 feet", rowText(regular, R.id.dealdistance_textview));
        // Each type flag maps to an icon. 100 has only the beer flag, and its empty big flag hides
        // the big label.
        assertEquals(View.VISIBLE, regular.findViewById(R.id.dealtypebeer_imageview).getVisibility());
        assertEquals(View.GONE, regular.findViewById(R.id.dealtypewine_imageview).getVisibility());
        assertEquals(View.GONE, regular.findViewById(R.id.dealbig_textview).getVisibility());

        // Position 1 is deal 100, after featured 102.
        shadowOf(deals).performItemClick(1);
        assertEquals(100, nextStarted(again).getIntExtra("dealID", 0));
    }

    @Test
    public void theMenusCloseOnASecondTapAndRelabelTheirButtonsAndTheCount() {
        MainActivity main = AppHost.startMain().get();
        main.findViewById(R.id.typemenu_button).performClick();
        // A second tap on the same menu button closes the criteria view.
        main.findViewById(R.id.typemenu_button).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.criteria_view).getVisibility());

        main.findViewById(R.id.sortmenu_button).performClick();
        ListView criteria = main.findViewById(R.id.criteria_listview);
        // The same criteria ListView is refilled for each menu, so this one reference also serves
        // the later type choices.
        assertEquals(5, criteria.getAdapter().getCount());
        shadowOf(criteria).performItemClick(4); // Distance
        assertEquals("SORT\nDistance", text(main, R.id.sortmenu_button));
        // Sorted by distance, deal 100 at 400 m comes first.
        assertEquals(100, ((ListView) main.findViewById(R.id.deal_listview)).getAdapter().getItemId(0));

        main.findViewById(R.id.typemenu_button).performClick();
        // The only martini deal, 104, is at 8000 m, beyond the current cut, so the list is empty
        // and the none-found text shows.
        shadowOf(criteria).performItemClick(4); // Martini: none near
        assertEquals("TYPE\nMartini", text(main, R.id.typemenu_button));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nonefound_textview).getVisibility());
        main.findViewById(R.id.typemenu_button).performClick();
        // 100 is near, while the other beer deal, 105, is at 60000 m.
        shadowOf(criteria).performItemClick(1); // Beer: one near
        assertEquals("1 HappyHour", text(main, R.id.menulistview_button));
        assertEquals(View.GONE, main.findViewById(R.id.nonefound_textview).getVisibility());
    }

    @Test
    public void featuredRowsHaveHeaderFooterAndTheirImageFromTheImageHost() throws Exception {
        // Deal 106 has featured value "2" and no image. With Monday chosen it ranks above 102
        // ("1") even though it starts later, so higher featured values come first.
        AppHost.deal(db, 106, 10, MONDAY, 21f, 23f, "Featured shots", "", "", "", "X", "", "", "2", "");
        MainActivity main = AppHost.startMain().get();
        ListView deals = chooseDay(main, 4);
        assertEquals(106, deals.getAdapter().getItemId(0));

        View first = row(deals, 106);
        // The first featured row carries the header and the last featured row the footer; 106 is
        // first but not last.
        assertEquals(View.VISIBLE, first.findViewById(R.id.f_header_textview).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.f_footer_imageview).getVisibility());
        ImageView none = first.findViewById(R.id.featured_imageview);
        // An empty image name shows the built-in not-available drawable.
        assertEquals(R.drawable.imagenotavailable, shadowOf(none.getDrawable()).getCreatedFromResId());

        View second = row(deals, 102);
        assertEquals(View.VISIBLE, second.findViewById(R.id.f_footer_imageview).getVisibility());
        // 102's feature.png loads in the background. The wait only ends once a bitmap with the
        // served image's height is set on the view.
        final ImageView image = second.findViewById(R.id.featured_imageview);
        AppHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable // the served image is 64x40
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 40);
        // The loaded image is also saved under the activity's cache directory, by its file name.
        assertTrue(new File(main.getCacheDir(), "feature.png").exists());
    }

    @Test
    public void aDealOnNowReadsItsOnAndOneLaterNotYet() {
        int today = AppHost.sixPmToday();
        // At local 18:xx, 107 (17 to 20) is on and 108 (20 to 22) has not started.
        AppHost.deal(db, 107, 10, today, 17f, 20f, "On now", "", "", "", "", "", "", "0", "");
        AppHost.deal(db, 108, 10, today, 20f, 22f, "Later", "", "", "", "", "", "", "0", "");
        // Position 1 of the day menu is Today, the same day sixPmToday returned.
        ListView deals = chooseDay(AppHost.startMain().get(), 1); // Today

        View on = row(deals, 107);
        assertEquals("It's On!", rowText(on, R.id.dealtime_textview));
        ImageView onImage = on.findViewById(R.id.dealstatus_imageview);
        assertEquals(R.drawable.a_timehighlighton, shadowOf(onImage.getDrawable()).getCreatedFromResId());
        View later = row(deals, 108);
        assertEquals("Not Yet", rowText(later, R.id.dealtime_textview));
        ImageView laterImage = later.findViewById(R.id.dealstatus_imageview);
        // Checked for null first, so a missing drawable fails with a clear assertion instead of an
        // exception inside shadowOf.
        assertNotNull(laterImage.getDrawable());
        assertEquals(R.drawable.a_timehighlightoff, shadowOf(laterImage.getDrawable()).getCreatedFromResId());
    }
}
