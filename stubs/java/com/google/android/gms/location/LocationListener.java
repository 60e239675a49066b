// Stand-in for Google Play services' location LocationListener (no registry serves it): receives
// the device's location updates from LocationClient.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
