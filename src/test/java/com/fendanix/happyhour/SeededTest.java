/*
 * JUnit base that hands each test a freshly seeded DBAdapter in db. JUnit runs this @Before ahead
 * of any subclass @Before, so subclasses see the seed.
 */
package com.fendanix.happyhour;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;

/** Tests that start from AppHost's seeded data; the clock's time zone is put back after each. */
public abstract class SeededTest {

    protected DBAdapter db;

    @Before
    public void seed() {
        db = AppHost.db();
        AppHost.seed(db);
    }

    @After
    public void restoreClock() {
        // Passing null makes the next TimeZone.getDefault read the zone from the system again,
        // undoing any setDefault a test made.
        TimeZone.setDefault(null);
    }
}
