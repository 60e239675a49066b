/*
 * Calls DBAdapter.getDealsWithCriteria directly and compares the ids it returns, in order, against
 * the seeded deals. A day or time of -1 leaves that filter off. Distance is a cut in meters
 * against each location's stored distance. "Start Time" orders by day, then start hour, with
 * featured deals ranked first only when a day is given.
 */
package com.fendanix.happyhour;

import static com.fendanix.happyhour.AppHost.MONDAY;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of DBAdapter.getDealsWithCriteria that the deal list, map and counts rest on. */
@RunWith(RobolectricTestRunner.class)
public class DealCriteriaTest extends SeededTest {

    private List<Integer> deals(int day, int time, String type, float distance, String order) {
        // The last argument is 1 in every call. The while-moveToNext loop reads every row only if
        // the cursor starts before its first row.
        Cursor c = db.getDealsWithCriteria(day, time, type, distance, order, 1);
        List<Integer> ids = new ArrayList<Integer>();
        while (c.moveToNext()) {
            ids.add(c.getInt(c.getColumnIndex("_id")));
        }
        return ids;
    }

    @Test
    public void theTimeWindowIncludesTheStartAndExcludesTheEnd() {
        // Monday at hour 16: 100 (16 to 19) and 103 (16 to 18) start then and are included. At 18,
        // 103's end excludes it; at 19, 100's end does the same.
        assertEquals(Arrays.asList(100, 103), deals(MONDAY, 16, "Any", 10000f, "Start Time"));
        assertEquals(Arrays.asList(100), deals(MONDAY, 18, "Any", 10000f, "Start Time"));
        assertEquals(Arrays.asList(), deals(MONDAY, 19, "Any", 10000f, "Start Time"));
    }

    @Test
    public void typeFiltersMatchTheirFlags() {
        // A 10000 m cut leaves out only location 21, so 105 is gone. Drink keeps the deals with a
        // beer, liquor, wine or martini flag and drops 101, whose only flag is food. With no day,
        // the order is Monday's 16, 16 and 20 starts, then Wednesday's 104.
        assertEquals(Arrays.asList(100, 103, 102, 104), deals(-1, -1, "Drink", 10000f, "Start Time"));
        // Only 102 carries a food flag together with drink flags.
        assertEquals(Arrays.asList(102), deals(-1, -1, "Food & Drink", 10000f, "Start Time"));
    }

    @Test
    public void theDistanceCutIsStrictAndLeavesOutUnmeasuredLocations() {
        // Location 40 has a null distance, so its deal 109 is never returned at any cut.
        AppHost.location(db, 40, 1, "1 Main St", "Ann Arbor", "MI", "42.28", "-83.74", null, "");
        AppHost.deal(db, 109, 40, MONDAY, 16f, 19f, "Unmeasured", "", "X", "", "", "", "", "0", "");
        assertEquals(Arrays.asList(100, 101), deals(-1, -1, "Any", 1000f, "Start Time"));
        // Location 20 stores exactly 1000 m. A cut of 1000 drops deal 102 and 1000.5 keeps it, so
        // the comparison is strictly less than.
        assertEquals(Arrays.asList(100, 102, 101), deals(-1, -1, "Any", 1000.5f, "Start Time"));
    }

    @Test
    public void featuredDealsComeFirstOnlyWhenADayIsChosen() {
        // Deal 109's featured value is empty. With Monday chosen it ranks among the unfeatured
        // rows by its 15:00 start: after 102 ("1"), before 100 and 103.
        AppHost.deal(db, 109, 20, MONDAY, 15f, 19f, "No featured order", "", "X", "", "", "", "", "", "");
        assertEquals(Arrays.asList(102, 109, 100, 103), deals(MONDAY, -1, "Any", 10000f, "Start Time"));
        // With no day, featured has no effect: Monday by start (109 at 15, 100 and 103 at 16, 102
        // at 20), then Tuesday's 101 and Wednesday's 104.
        assertEquals(Arrays.asList(109, 100, 103, 102, 101, 104), deals(-1, -1, "Any", 10000f, "Start Time"));
        Cursor atLocation = db.getDealsByLocationId(20); // the location screen's list
        // The location screen's list puts featured 102 ahead of 109, although 109 starts earlier.
        // The cursor is read without a move, so it must come back on its first row.
        assertEquals(102, atLocation.getInt(atLocation.getColumnIndex("_id")));
    }
}
