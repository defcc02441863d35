package com.evvelio.bookingapp;

import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import b.k.a.e;
import app.util.u;

import c.c.a.a.f.d.g;
import c.c.a.a.h.c_2;
import c.c.a.a.h.e.d;
import c.c.a.a.h.h;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows a map with one marker and moves the camera to it once the map is ready. a(map) is the
 * ready callback.
 */
public class CustomerNavMap extends e implements c_2 {

    public c.c.a.a.h.a_2 map ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_nav_map);

        SupportMapFragment mapFragment = (SupportMapFragment) f().a(R.id.map);
        // The main-thread check throws before any callback is registered.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("getMapAsync must be called on the main thread.");
        }
        SupportMapFragment.b_2 fragmentHelper = mapFragment.Y;
        d delegate = fragmentHelper.a;
        if (delegate != null) {
            SupportMapFragment.a_2 mapDelegate = (SupportMapFragment.a_2) delegate;
            try {
                // keeps the RemoteException catch reachable
                if (false) {
                    throw (RemoteException) null;
                }
                // When the map delegate already exists, the callback is registered through it
                // directly.
                mapDelegate.b_4.a(new h(this));
            } catch (RemoteException ex) {
                // RemoteException is checked, so it is rethrown wrapped; onCreate cannot declare
                // it.
                throw new c.c.a.a.h.f.c_2(ex);
            }
        } else {
            // the map is not created yet, so the callback waits in the fragment's list
            fragmentHelper.h.add(this);
        }
    }

    @Override
    public void a(c.c.a.a.h.a_2 map) {
        this.map = map;
        // Fixed position used for both the marker and the camera.
        LatLng gizri = new LatLng(24.8194, 67.0457);
        c.c.a.a.h.a_2 markerMap = this.map;
        c.c.a.a.h.f.b_2 markerOptions = new c.c.a.a.h.f.b_2();
        markerOptions.b_4 = gizri;
        markerOptions.c_4 = "GIZRI";
        try {
            if (false) {
                throw (RemoteException) null;
            }
            g markerDelegate = markerMap.a.a(markerOptions);
            // A null delegate means no marker object to check, so that step is skipped.
            if (markerDelegate != null) {
                u.a(markerDelegate);
            }
        } catch (RemoteException ex) {
            throw new c.c.a.a.h.f.c_2(ex);
        }

        c.c.a.a.h.a_2 cameraMap = this.map;
        c.c.a.a.d.b_2 cameraUpdate;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            c.c.a.a.h.e.a_2 cameraFactory = u.f;
            // The camera factory must be initialized before use. Otherwise this check fails with
            // the given message.
            u.a(cameraFactory, "CameraUpdateFactory is not initialized");
            // Built from the same LatLng as the marker and applied to the map below.
            cameraUpdate = cameraFactory.a(gizri);
            u.a(cameraUpdate);
        } catch (RemoteException ex) {
            throw new c.c.a.a.h.f.c_2(ex);
        }
        try {
            if (false) {
                throw (RemoteException) null;
            }
            cameraMap.a.b(cameraUpdate);
        } catch (RemoteException ex) {
            throw new c.c.a.a.h.f.c_2(ex);
        }
    }

}
