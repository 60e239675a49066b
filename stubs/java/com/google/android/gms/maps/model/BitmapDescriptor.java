// Stand-in for Google Maps' BitmapDescriptor (no registry serves it): the drawable resource that
// a marker is drawn with.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
