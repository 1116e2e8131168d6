/*
 * Stand-in for Google Maps' GoogleMap: lists each marker's title and position, and where the
 * camera is, as text in the fragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private final TextView view;
    private final StringBuilder markers = new StringBuilder();
    private String camera = "";

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions options) {
        markers.append(options.getTitle()).append(" @ ").append(options.getPosition()).append('\n');
        view.setText(markers + camera);
    }

    public void moveCamera(CameraUpdate update) {
        camera = "Camera: " + update.target + " zoom " + update.zoom;
        view.setText(markers + camera);
    }
}
