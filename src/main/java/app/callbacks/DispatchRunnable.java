/*
 * Runs one of three deferred actions chosen by tipo, with target and two untyped arguments that
 * run() casts back. Tipo 0 asks a trip activity to request a service; 1 restores a pressed
 * destination card and opens the request screen; 2 forwards an approved payment to the payment
 * manager's callback. Any other tipo does nothing.
 */
package app.callbacks;

import com.google.android.material.card.MaterialCardView;
import com.evbevel.auty.activities.MapaActivity;

import app.payment.PaymentCallback;
import app.payment.WompiPaymentManager;

public final class DispatchRunnable implements Runnable {
    public final int tipo;
    public final Object target;
    public final Object arg2;
    public final Object arg1;

    /**
     * Shortcut for tipo 1; the destination goes into arg1 and the activity into arg2, matching the
     * casts in case 1.
     */
    public DispatchRunnable(MaterialCardView card, MapaActivity activity, String destino) {
        this.tipo = 1; this.target = card; this.arg2 = activity; this.arg1 = destino;
    }

    public DispatchRunnable(Object target, Object arg1, Object arg2, int tipo) {
        this.tipo = tipo; this.target = target; this.arg1 = arg1; this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (tipo) {
            case 0 -> {
                int INITIAL_STATUS = com.evbevel.auty.activities.MapTripActivity.INITIAL_STATUS;
                com.evbevel.auty.activities.MapTripActivity activity = (com.evbevel.auty.activities.MapTripActivity) target;
                // Skips the request once the activity is finishing, so a late run does not act on
                // a closing screen.
                if (!activity.isFinishing()) {
                    activity.requestService((String) arg1, (String) arg2);
                }
            }
            case 1 -> {
                com.google.android.material.card.MaterialCardView card       = (com.google.android.material.card.MaterialCardView) target;
                String destino    = (String) arg1;
                com.evbevel.auty.activities.MapaActivity activity = (com.evbevel.auty.activities.MapaActivity) arg2;
                int DEFAULT_STATE = com.evbevel.auty.activities.MapaActivity.DEFAULT_STATE;
                // Scales the card back to full size before the new screen opens.
                card.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                android.content.Intent i = new android.content.Intent(activity, com.evbevel.auty.activities.SolicitudActivity.class);
                i.putExtra("destino_rapido", destino);
                i.putExtra("Servicio", "Viaje");
                i.putExtra("conductoresCerca", activity.nearbyDrivers);
                activity.startActivity(i);
            }
            case 2 -> {
                // A null callback drops the approval without notice.
                PaymentCallback cb = ((WompiPaymentManager) target).callback;
                if (cb != null) cb.onPaymentApproved((String) arg1, (String) arg2);
            }
        }
    }
}
