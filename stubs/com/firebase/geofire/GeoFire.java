// Stand-in for GeoFire for Android (it needs the real Realtime Database): keeps each key's place under
// the given location as {g: geohash, l: [latitude, longitude]} and answers radius queries over them.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoFire {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    final DatabaseReference reference;

    public GeoFire(DatabaseReference reference) {
        this.reference = reference;
    }

    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("g", geohash(location, 10));
        entry.put("l", Arrays.asList(location.latitude, location.longitude));
        // Real GeoFire also sets the geohash as the node's priority; this stub sets none.
        reference.child(key).setValue(entry);
    }

    private static String geohash(GeoLocation location, int precision) {
        double[] latitude = {-90, 90}, longitude = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bits = 0, value = 0;
        while (hash.length() < precision) {
            double[] range = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            boolean upper = (even ? location.longitude : location.latitude) > mid;
            value = value * 2 + (upper ? 1 : 0);
            range[upper ? 0 : 1] = mid;
            even = !even;
            if (++bits == 5) {
                hash.append(BASE32.charAt(value));
                bits = 0;
                value = 0;
            }
        }
        return hash.toString();
    }

    /** The keys within radius kilometres of the center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(this, center, radius);
    }
}
