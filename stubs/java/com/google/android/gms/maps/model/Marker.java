// Stand-in for Google Maps' Marker (no registry serves it): a marker that the stand-in GoogleMap
// keeps, with the options it was added with.
package com.google.android.gms.maps.model;

public class Marker {
    /**
     * Google Maps' Marker has no options field.
     */
    public final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }
}
