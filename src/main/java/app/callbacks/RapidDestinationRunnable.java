/*
 * Ends the press animation of a quick-destination card and opens SolicitudActivity with that
 * destination. When run, it scales the card back to full size over 80 ms and starts the activity.
 * The extras are destino_rapido, destino_lat and destino_lng, plus the activity's nearbyDrivers
 * under conductoresCerca.
 */
package app.callbacks;

import android.content.Intent;

import com.google.android.material.card.MaterialCardView;
import com.evbevel.auty.activities.MapaActivity;
import com.evbevel.auty.activities.SolicitudActivity;

public final class RapidDestinationRunnable implements Runnable {

    public final MaterialCardView val$card;
    public final MapaActivity activity;
    public final String val$dest;
    public final double val$destLat;
    public final double val$destLng;

    public RapidDestinationRunnable(
            MaterialCardView val$card,
            MapaActivity activity,
            String val$dest,
            double val$destLat,
            double val$destLng) {
        this.val$card = val$card;
        this.activity = activity;
        this.val$dest = val$dest;
        this.val$destLat = val$destLat;
        this.val$destLng = val$destLng;
    }

    @Override
    public final void run() {
        val$card.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
        MapaActivity m = activity;
        // The scale-back animation is only started, not awaited, so the new screen opens while the
        // card is still returning to size.
        m.startActivity(new Intent(m, SolicitudActivity.class)
                .putExtra("destino_rapido", val$dest)
                .putExtra("destino_lat", val$destLat)
                .putExtra("destino_lng", val$destLng)
                .putExtra("conductoresCerca",
                        m.nearbyDrivers));
    }
}
