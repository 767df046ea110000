// Stand-in for Google Maps' GoogleMap, a renderer not served here: it keeps the camera and the
// markers and has its MapView show them as text.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdateFactory.CameraUpdate camera;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored here; Google Maps shows the my-location layer, and needs location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateCamera(CameraUpdateFactory.CameraUpdate update) {
        camera = update;
        show();
    }

    /**
     * Google Maps returns the new Marker; this returns nothing.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map");
        if (camera != null) {
            text.append(String.format(Locale.US, " at %.4f, %.4f, zoom %.0f",
                    camera.target.latitude, camera.target.longitude, camera.zoom));
        }
        for (MarkerOptions marker : markers) {
            text.append("\nMarker: ").append(marker.title);
        }
        view.setText(text);
    }

    public static class UiSettings {
        public void setMyLocationButtonEnabled(boolean enabled) {
        }
    }
}
