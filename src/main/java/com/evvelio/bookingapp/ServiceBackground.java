/*
 * START_STICKY has the system recreate a killed service and call onStartCommand with a null
 * intent, which is why the intent is checked. The recreated service is a new object, so deviceId
 * is then null. onBind returns null, so the service can be started but not bound.
 */
package com.evvelio.bookingapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service the dashboard starts with the device id under "IMEI"; it keeps the id and
 * runs until log out stops it.
 */
public class ServiceBackground extends Service {
    public String deviceId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            deviceId = intent.getStringExtra("IMEI");
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
