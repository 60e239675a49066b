// Stand-in for Google Maps' MarkerOptions (no registry serves it): a marker's icon, title and
// position.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    /**
     * Public fields here; Google Maps' MarkerOptions exposes getters instead.
     */
    public BitmapDescriptor icon;
    public String title;
    public LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
