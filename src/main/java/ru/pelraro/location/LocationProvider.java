/*
 * Asks the system location service for the last fix of every enabled provider and keeps the one
 * with the latest time. No new fix is requested, so the result can be old.
 */
package ru.pelraro.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The newest location any enabled provider knows, or null without one or without permission.
 */
public class LocationProvider {
    private final LocationManager manager;

    public LocationProvider(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastKnownLocation() {
        Location best = null;
        // Without location permission the lookup throws SecurityException, and whatever was found
        // before that is returned, or null if nothing was.
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The comparison is strict, so of two fixes with equal times the first provider's
                // is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException ignored) {
        }
        return best;
    }
}
