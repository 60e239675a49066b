// Stand-in for Google Maps' GoogleMap (no registry serves it): a maps renderer is not rebuilt
// here. It draws nothing and keeps what it is given, the circle, the markers, the camera and the
// callout adapter and listener, where a test playing the user can read and tap them.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public final List<Marker> markers = new ArrayList<Marker>();
    public CircleOptions circle;
    public CameraUpdate camera;
    public boolean myLocationEnabled;
    public InfoWindowAdapter infoWindowAdapter;
    public OnInfoWindowClickListener onInfoWindowClickListener;

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void clear() {
        markers.clear();
        circle = null;
    }

    /**
     * Returns nothing and keeps only the last circle, whereas Google Maps returns a Circle and
     * draws every one added.
     */
    public void addCircle(CircleOptions options) {
        circle = options;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}
