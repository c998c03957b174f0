/*
 * Click listener for a quick destination on the map screen: kind 0 opens the place search with the
 * destination, and any other kind starts SolicitudActivity directly.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.evbevel.auty.activities.MapaActivity;
import com.evbevel.auty.activities.SolicitudActivity;

public final class QuickDestinationClickListener implements View.OnClickListener {
    public final MapaActivity activity;
    public final String destination;
    public final int kind;

    public QuickDestinationClickListener(MapaActivity activity, String destination, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.destination = destination;
    }

    @Override
    public final void onClick(View view) {
        String destination = this.destination;
        MapaActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.launchPlaceSearch(destination);
                break;
            default:
                // The destination and the activity's nearbyDrivers go as the extras
                // "destino_rapido" and "conductoresCerca"; MapaActivity is not finished and stays
                // underneath.
                activity.startActivity(new Intent(activity, SolicitudActivity.class).putExtra("destino_rapido", destination).putExtra("conductoresCerca", activity.nearbyDrivers));
                break;
        }
    }
}
