/*
 * Turns the platform's push-style location updates into a blocking one-shot fix for the caller.
 * getReading checks permission, picks an enabled provider, posts the listener registration to the
 * main looper and waits on an Exchanger. onLocationChanged, also on the main looper, hands over a
 * GPSReading, or null for a zero coordinate, and the caller then posts the unregistration. Both
 * getReading overloads are synchronized and share the stored timeout, so one caller waits at a
 * time.
 */
package com.zennoza.android.sdk.services.resources.gps.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zennoza.android.sdk.common.internal.utils.PackageUtils;
import com.zennoza.android.sdk.services.resources.gps.GPSReading;
import com.zennoza.android.sdk.services.resources.gps.IGPSService;

import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GPSService implements LocationListener, IGPSService {

    private final LocationManager locationManager;
    /**
     * This is the meeting point between the waiting caller, which offers null, and the location
     * callback, which offers the reading; each side receives what the other offered.
     */
    private final Exchanger<GPSReading> gpsExchanger = new Exchanger<GPSReading>();
    private final Context applicationContext;
    /**
     * Zero by default, meaning wait with no limit; getReading(long) sets it and it is kept, so a
     * later plain getReading() reuses the last timeout given.
     */
    private long scanTimeoutInMillis;

    public GPSService(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.locationManager = (LocationManager) this.applicationContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public synchronized GPSReading getReading() {

        if (!PackageUtils.isLocationPermissionsAvailable(applicationContext)) {
            return null;
        }

        String activeGpsProvider = getActiveGpsService();
        if (activeGpsProvider == null) {
            return null;
        }

        GPSReading exchangedGpsObject = null;
        // Callers must not block the main thread here: the registration below is posted to the
        // main looper and cannot run until this call returns.
        Handler handler = new Handler(Looper.getMainLooper());
        // Captured because this, inside the anonymous Runnable, refers to the Runnable rather than
        // to the listener.
        final LocationListener pointerToThis = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                //requestLocationUpdates must be invoked from a thread with a looper prepared
                locationManager.requestLocationUpdates(activeGpsProvider, 0, 0, pointerToThis);
            }
        });

        try {
            // For example, a timeout of 5000 waits up to five seconds and yields null if no fix
            // arrives; zero or a negative value waits until one does.
            if (scanTimeoutInMillis > 0) {
                exchangedGpsObject = gpsExchanger.exchange(null, scanTimeoutInMillis, TimeUnit.MILLISECONDS);
            } else {
                exchangedGpsObject = gpsExchanger.exchange(null);
            }
        } catch (InterruptedException | TimeoutException e) {
            //exchange timed-out or interrupted (return null GPSReading)
        } catch (Throwable t) {
            //ignore any throwable that occurred in gpsExchanger
        } finally {
            // Unregistration runs in finally so the listener is removed after a fix, a timeout or
            // any failure, and it is posted so it runs on the same looper as the registration.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    locationManager.removeUpdates(pointerToThis);
                }
            });
        }

        return exchangedGpsObject;
    }

    @Override
    public synchronized GPSReading getReading(long timeOutInMillis) {
        scanTimeoutInMillis = timeOutInMillis;
        return getReading();
    }

    @Override
    public boolean areLocationServicesAvailable() {
        String activeGpsService = getActiveGpsService();
        return (activeGpsService != null);
    }

    private String getActiveGpsService() {
        // The network provider is checked first, so it wins when both are enabled; the result is
        // null when neither is enabled, which makes getReading return null.
        String[] providersToCheck = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : providersToCheck) {
            if (locationManager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double accuracy = location.getAccuracy();

            // Runs on the main looper, so it waits at most 300 ms for a caller: an update that
            // comes after the caller timed out, or before the posted unregister runs, is dropped.
            //a zero coordinate is treated as no reading
            if (latitude == 0 || longitude == 0) {
                try {
                    gpsExchanger.exchange(null, 300, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                } catch (Throwable t) {
                    //ignore any throwable that occurred in gpsExchanger
                }
                return;
            }

            try {
                gpsExchanger.exchange(new GPSReading(latitude, longitude, accuracy), 300, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            } catch (Throwable t) {
                //ignore any throwable that occurred in gpsExchanger
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        //do nothing
    }

    @Override
    public void onProviderEnabled(String s) {
        //do nothing
    }

    @Override
    public void onProviderDisabled(String s) {
        //do nothing
    }
}
