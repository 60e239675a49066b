// Stand-in for Google Maps' MapFragment (no registry serves it): a maps renderer is not rebuilt
// here. The fragment that the layouts place shows an empty area and keeps one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Never null here; Google Maps' fragment can give null before its map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
