// Part of the GeoFire stand-in: follows the keys whose place lies within the radius (km) of the
// center, telling its listeners on the main looper as keys enter, move and leave.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Keeps one value listener on the whole GeoFire reference and filters every child by great-circle
 * distance in memory, unlike GeoFire, which queries geohash ranges. Each snapshot is compared with
 * the keys already inside to raise entered, moved and exited events, and ready after the first.
 */
public class GeoQuery implements ValueEventListener {
    private final GeoFire geoFire;
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    private final Map<String, GeoLocation> inside = new HashMap<>();
    private boolean ready;

    GeoQuery(GeoFire geoFire, GeoLocation center, double radius) {
        this.geoFire = geoFire;
        this.center = center;
        this.radius = radius;
    }

    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        // Adding the same listener twice is accepted here, and it then hears each event twice;
        // GeoFire throws IllegalArgumentException instead.
        listeners.add(listener);
        if (listeners.size() == 1) {
            geoFire.reference.addValueEventListener(this);
        } else if (ready) {
            for (Map.Entry<String, GeoLocation> entry : inside.entrySet()) listener.onKeyEntered(entry.getKey(), entry.getValue());
            listener.onGeoQueryReady();
        }
    }

    public void removeAllListeners() {
        geoFire.reference.removeEventListener(this);
        listeners.clear();
        inside.clear();
        ready = false;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Map<String, GeoLocation> now = new HashMap<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            Object latitude = child.child("l/0").getValue(), longitude = child.child("l/1").getValue();
            if (!(latitude instanceof Number) || !(longitude instanceof Number)) continue;
            GeoLocation location = new GeoLocation(((Number) latitude).doubleValue(), ((Number) longitude).doubleValue());
            if (distanceKm(center, location) <= radius) now.put(child.getKey(), location);
        }
        List<Consumer<GeoQueryEventListener>> events = new ArrayList<>();
        for (Map.Entry<String, GeoLocation> entry : now.entrySet()) {
            GeoLocation before = inside.get(entry.getKey()), location = entry.getValue();
            if (before == null) events.add(listener -> listener.onKeyEntered(entry.getKey(), location));
            else if (before.latitude != location.latitude || before.longitude != location.longitude) {
                events.add(listener -> listener.onKeyMoved(entry.getKey(), location));
            }
        }
        for (String key : inside.keySet()) {
            if (!now.containsKey(key)) events.add(listener -> listener.onKeyExited(key));
        }
        if (!ready) events.add(GeoQueryEventListener::onGeoQueryReady);
        inside.clear();
        inside.putAll(now);
        ready = true;
        // The state is brought up to date first, so that a listener may remove all listeners on an event.
        for (GeoQueryEventListener listener : new ArrayList<>(listeners)) {
            for (Consumer<GeoQueryEventListener> event : events) {
                if (listeners.contains(listener)) event.accept(listener);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        for (GeoQueryEventListener listener : new ArrayList<>(listeners)) listener.onGeoQueryError(error);
    }

    /** Great-circle distance on the mean Earth radius. */
    private static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(h));
    }
}
