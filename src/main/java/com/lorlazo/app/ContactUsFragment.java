/*
 * Shows the site's contact details from activity.siteData.info and a map with a marker at the
 * site's coordinates. onCreateContentView creates the MapView, and the lifecycle overrides below
 * pass each callback on to it. onDataLoaded fills the text rows only when the view state is not
 * restored, but it asks for the map every time. Empty rows are hidden. A single
 * ContactClickListener handles the visible rows: it reads the same siteData fields when tapped and
 * passes them to IntentUtils helpers.
 */
package com.lorlazo.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rustybrick.app.managed.ManagedFragment;
import com.rustybrick.util.IntentUtils;
import com.rustybrick.util.Utils;
import com.lorlazo.app2935.R;

public class ContactUsFragment extends BaseFragment {

    private TextView nameView;
    private TextView addressView;
    private TextView phoneView;
    private TextView emailView;
    private TextView websiteView;
    private TextView directionsView;

    /**
     * The map needs its host's lifecycle calls: onCreate is called in onCreateContentView, and
     * onResume, onPause, onDestroy and onLowMemory are passed on below.
     */
    private MapView mapView;

    /**
     * Looks up the contact rows. It is called only in the non-restored branch of onDataLoaded, so
     * on a restored state these fields keep their earlier references.
     */
    private void initViews()
    {
        nameView = (TextView) findView(R.id.tvName);
        addressView = (TextView) findView(R.id.tvAddress);
        phoneView = (TextView) findView(R.id.tvPhone);
        emailView = (TextView) findView(R.id.tvEmail);
        websiteView = (TextView) findView(R.id.tvWebSite);
        directionsView = (TextView) findView(R.id.tvDirections);
    }


    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.contact_us);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        mapView = (MapView) view.findViewById(R.id.mapView);
        // Passing null gives the map no saved state to restore, so onMapReady sets the camera
        // again each time.
        mapView.onCreate(null);
        // Prepares the maps factories, such as CameraUpdateFactory, before onMapReady uses them.
        MapsInitializer.initialize(getActivity());

        return view;
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState, ManagedFragment.ViewState viewState) {
        super.onDataLoaded(savedInstanceState, viewState);

        // Contact Info
        if (!viewState.restored)
        {
            // When the view state is restored this whole block is skipped, so text, visibility and
            // listeners set here are not applied again; only the map request below runs on every
            // call.
            initViews();

            // One listener serves all four rows and branches on the clicked view's id. A row
            // hidden below still has the listener, but a GONE view takes no clicks.
            View.OnClickListener clickListener = new ContactClickListener();
            phoneView.setOnClickListener(clickListener);
            emailView.setOnClickListener(clickListener);
            websiteView.setOnClickListener(clickListener);
            directionsView.setOnClickListener(clickListener);

            if (TextUtils.isEmpty(activity.siteData.info.name)) {
                nameView.setVisibility(View.GONE);
            }
            else
            {
                nameView.setText(activity.siteData.info.name);
            }

            // Example: address1 "1 Main St", no address2, city "Leeds", state "WY", zip "LS1",
            // country "GBR" gives "1 Main St\nLeeds, WY LS1 UK".
            String address = "";
            if (!TextUtils.isEmpty(activity.siteData.info.address1)) {
                address = activity.siteData.info.address1;
            }
            if (!TextUtils.isEmpty(activity.siteData.info.address2)) {
                address = address + "\n" + activity.siteData.info.address2;
            }

            // These are null checks, not emptiness checks, so empty strings still pass. Country is
            // appended only when it is non-null, and "GBR" is shown as "UK".
            if (activity.siteData.info.city != null &&
                    activity.siteData.info.state != null &&
                    activity.siteData.info.zip != null &&
                    activity.siteData.info.country != null) {

                String countryText = Utils.isEqual(activity.siteData.info.country, "GBR") ? "UK" : activity.siteData.info.country;
                address = address + "\n" + activity.siteData.info.city + ", " + activity.siteData.info.state + " " + activity.siteData.info.zip + " " + countryText;
            }
            else if (activity.siteData.info.city != null &&
                    activity.siteData.info.state != null &&
                    activity.siteData.info.zip != null) {
                address = address + "\n" + activity.siteData.info.city + ", " + activity.siteData.info.state + " " + activity.siteData.info.zip;
            }

            // The address is empty only when none of the parts above was added, and then the row
            // is hidden.
            if (TextUtils.isEmpty(address)) {
                addressView.setVisibility(View.GONE);
            }
            else {
                addressView.setText(address);
            }

            if (TextUtils.isEmpty(activity.siteData.info.phone)) {
                phoneView.setVisibility(View.GONE);
            }
            else {
                phoneView.setText(activity.siteData.info.phone);
            }

            if (TextUtils.isEmpty(activity.siteData.info.email)) {
                emailView.setVisibility(View.GONE);
            }
            else {
                emailView.setText(activity.siteData.info.email);
            }

            if (TextUtils.isEmpty(activity.siteData.info.website)) {
                websiteView.setVisibility(View.GONE);
            }
            else {
                websiteView.setText(activity.siteData.info.website);
            }
        }

        // Map
        mapView.getMapAsync(new OnMapReadyCallback()
        {
            // Called once the map is ready. It moves the camera and adds a marker titled with the
            // site name.
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                // The my-location layer is turned on only when both location permissions are
                // already granted; this code never requests them. Calling setMyLocationEnabled
                // without them throws a SecurityException.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    googleMap.setMyLocationEnabled(true);
                }

                // The stored latitude and longitude are turned into doubles for the marker
                // position.
                double lat = Double.valueOf(activity.siteData.info.latitude);
                double lng = Double.valueOf(activity.siteData.info.longitude);
                LatLng synagogueLatLng = new LatLng(lat, lng);

                // Animates to the site at zoom level 12.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(synagogueLatLng, 12));
                googleMap.addMarker(new MarkerOptions()
                        .position(synagogueLatLng)
                        .title(activity.siteData.info.name));
            }
        });
    }

    @Override
    public void onResume()
    {
        // Forwards to the map before calling super.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // The map is paused before the fragment's own pause runs.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Here super runs first, and the map is torn down after it.
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Reads siteData when the row is tapped, not when the listener is created.
     */
    private class ContactClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId()) {
                case R.id.tvDirections:
                    // Passes the site coordinates and the name, with null as the last argument.
                    IntentUtils.openDirections(activity,
                            activity.siteData.info.latitude,
                            activity.siteData.info.longitude,
                            activity.siteData.info.name, null);
                    break;
                case R.id.tvPhone:
                    IntentUtils.dialPhone(activity,
                            activity.siteData.info.phone);
                    break;
                case R.id.tvEmail:
                    // The address goes in a one-element recipient array, followed by the site name
                    // and an empty string.
                    IntentUtils.sendEmail(activity,
                            new String[] {activity.siteData.info.email},
                            activity.siteData.info.name, "");
                    break;
                case R.id.tvWebSite:
                    IntentUtils.openUrl(activity,
                            activity.siteData.info.website);
                    break;
            }
        }
    }

    @Override
    public String getFragmentName() {
        // A fixed identifier for this screen.
        return "FragmentContactUs";
    }
}
