package com.evvelio.bookingapp;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows a map with one marker and moves the camera to it once the map is ready. onMapReady(map) is
 * the ready callback.
 */
public class CustomerNavMap extends FragmentActivity implements OnMapReadyCallback {

    public GoogleMap map ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_nav_map);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // When the map delegate already exists, the callback is registered through it directly;
        // otherwise the map is not created yet, so the callback waits in the fragment's list.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // Fixed position used for both the marker and the camera.
        LatLng gizri = new LatLng(24.8194, 67.0457);
        this.map.addMarker(new MarkerOptions().position(gizri).title("GIZRI"));
        // Built from the same LatLng as the marker and applied to the map. The camera factory
        // must be initialized before use.
        this.map.moveCamera(CameraUpdateFactory.newLatLng(gizri));
    }

}
