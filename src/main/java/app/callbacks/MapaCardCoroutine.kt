/*
 * Looks up the active booking for a service type. It then either shows that booking's card on
 * MapaActivity with a delete action, or hides the card. Any exception is logged instead of leaving
 * the coroutine.
 */
package app.callbacks

import android.view.View
import app.helpers.AppHelper
import com.google.android.material.card.MaterialCardView
import com.evbevel.auty.R
import com.evbevel.auty.activities.MapaActivity

suspend fun runMapaCard(activity: MapaActivity, tipoServicio: String) {
    try {
        val viajeActivo = MapaActivity.findActiveBooking(activity, tipoServicio)
        // Verificar que la Activity sigue viva antes de actualizar UI
        if (activity.isDestroyed || activity.isFinishing) return
        // The status code is turned into a display label before the card is shown.
        if (viajeActivo != null) {
            val statusLabel = MapaActivity.statusLabel(activity, viajeActivo.status)
            MapaActivity.showBookingCard(activity, viajeActivo.idBooking, statusLabel,
                CardDeleteAction(2, activity, viajeActivo))
        } else {
            // With no active booking the card is hidden. If the view is not found, nothing
            // changes.
            activity.findViewById<MaterialCardView>(R.id.cardIrAmudanza)?.visibility = View.GONE
        }
    } catch (e: Exception) {
        AppHelper.logger.logError("MapaActivity", e)
    }
}
