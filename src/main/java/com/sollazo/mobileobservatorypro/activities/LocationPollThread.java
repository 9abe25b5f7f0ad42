/*
 * Runs a background loop that, about once a second, reads the latest fix from a
 * GpsLocationListener and posts the elapsed time, an acquired flag and the coordinates to a
 * Handler. The loop continues until setState changes state away from 1, after which the listener's
 * updates are removed from the LocationManager.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class LocationPollThread extends Thread {
    public LocationPollThread(Handler handler, LocationManager locationManager, GpsLocationListener locationSource) {
        this.handler = handler;
        this.locationManager = locationManager;
        this.locationSource = locationSource;
    }

    Handler handler;
    LocationManager locationManager;
    boolean timedOut = false;
    GpsLocationListener locationSource;
    int state;
    int elapsedTime;

    /**
     * run sets state to 1 when it starts, so a call made before the thread starts is overwritten;
     * any value other than 1 ends the loop.
     */
    public void setState(int mode) {
        state = mode;
    }

    @Override
    public void run() {
        // These keep the last fix, so a later null location still reports the previous
        // coordinates, with acquired set to false.
        double latitude = 0;
        double longitude = 0;
        elapsedTime = 0;
        state = 1;
        while (state == 1) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Log.e("ERROR", "Thread Interrupted");
            }
            Location location = locationSource.getLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            if (handler != null) {
                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("elapsedTime", elapsedTime);
                bundle.putBoolean("acquired", location != null);
                bundle.putDouble("latitude", latitude);
                bundle.putDouble("longitude", longitude);
                message.setData(bundle);
                // timedOut is computed after sending, from the elapsed time before it is
                // incremented. Messages therefore go out at 0, 1000, … 10000 ms, eleven in all,
                // after which the loop continues silently.
                if (!timedOut && (state == 1)) {
                    handler.sendMessage(message);
                }
            }
            timedOut = elapsedTime >= 10000;
            elapsedTime += 1000;
        }
        locationManager.removeUpdates(locationSource);
    }
}
