/*
 * Lets the LiveData lifecycle drive location updates: onActive checks permission, picks an enabled
 * provider and registers this object as listener, and onInactive unregisters it. Each fix raises a
 * counter shared across activations, and reaching maxUpdates unregisters early.
 */
package ru.quavinia.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import ru.quavinia.android.vo.GpsStatus;

/**
 * The device location while observed: the last known one at once, then up to maxUpdates fresh
 * ones. Without the location permission, or with location off, it gives that status and no
 * location.
 */
public class LocationLiveData extends LiveData<Pair<GpsStatus, Location>> implements LocationListener {

    private final Context context;

    private final int maxUpdates;

    /**
     * Never reset, so once maxUpdates is reached a later activation only re-sends the last known
     * location.
     */
    private int updates;

    public LocationLiveData(Context context, int maxUpdates) {
        // Kept as the application context, so the LiveData holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.maxUpdates = maxUpdates;
    }

    @Override
    protected void onActive() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either fine or coarse permission is enough; only when both are missing does it report
        // NO_PERMISSION.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            setValue(new Pair<>(GpsStatus.NO_PERMISSION, null));
            return;
        }
        // With enabledOnly true, null means no provider is enabled, which is reported as DISABLED.
        String provider = manager == null ? null : manager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            setValue(new Pair<>(GpsStatus.DISABLED, null));
            return;
        }
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            setValue(new Pair<>(GpsStatus.ENABLED, last));
        }
        if (updates < maxUpdates) {
            // Zero time and distance ask for every fix; the main looper lets the callback call
            // setValue.
            manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
        }
    }

    @Override
    protected void onInactive() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        setValue(new Pair<>(GpsStatus.ENABLED, location));
        // With maxUpdates 1, the first fix sets the value, updates becomes 1 and the listener is
        // removed.
        if (++updates >= maxUpdates) {
            onInactive();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
