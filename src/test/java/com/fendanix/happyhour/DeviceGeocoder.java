/*
 * Robolectric shadow of Geocoder. Its blocking name lookup ignores the place name and answers from
 * the static found list, which tests fill before the app searches.
 */
package com.fendanix.happyhour;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the device's geocoding service, which Robolectric 4.18 answers only for the listener form:
 * a place name is answered with the addresses a test puts in {@link #found}.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    static final List<Address> found = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // Gives at most maxResults from the front of found, as a new list. For example, with three
        // queued and 2 asked, it gives the first two. A negative maxResults makes subList throw.
        return new ArrayList<Address>(found.subList(0, Math.min(maxResults, found.size())));
    }
}
