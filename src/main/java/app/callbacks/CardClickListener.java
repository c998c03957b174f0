/*
 * Gives a pressed destination card a quick shrink to 95% over 80 ms. When that animation ends, it
 * hands the card, activity, destination and coordinates to RapidDestinationRunnable.
 */
package app.callbacks;

public final class CardClickListener implements android.view.View.OnClickListener {
    public final com.google.android.material.card.MaterialCardView card;
    public final com.evbevel.auty.activities.MapaActivity activity;
    public final String         destino;
    public final double         latitud;
    public final double         longitud;
    public CardClickListener(com.google.android.material.card.MaterialCardView card,
                              com.evbevel.auty.activities.MapaActivity activity, String destino, double latitud, double longitud) {
        this.card     = card;
        this.activity = activity;
        this.destino  = destino;
        this.latitud  = latitud;
        this.longitud = longitud;
    }
    /**
     * withEndAction makes the runnable run after the shrink completes, not at the moment of the
     * click.
     */
    @Override public final void onClick(android.view.View v) {
        // Feedback
        card.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80)
                .withEndAction(new RapidDestinationRunnable(card, activity, destino, latitud, longitud)).start();
    }
}
