/*
 * Accepts a driver's offer once the reservation document is loaded. Only the first "ofertas" entry
 * whose idConductor matches is used, and a missing list means nothing happens. A missing name,
 * plate or photo becomes an empty string. The price comes from the constructor, not from the
 * offer.
 */
package app.callbacks

import com.google.firebase.firestore.DocumentSnapshot
import com.evbevel.auty.activities.MapTripReservaActivity

class OfferLookupCallback(private val activity: MapTripReservaActivity, private val reservaId: String, private val conductorId: String, private val precio: Double) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        with(p1 as DocumentSnapshot) {
            // Accept the offer made by the selected driver, if it is still listed
            (get("ofertas") as? List<*> ?: emptyList<Any?>()).find { ((it as Map<*, *>)["idConductor"] as? String) == conductorId }?.let {
                val map = it as Map<*, *>
                activity.bookingRepository.acceptOffer(reservaId, conductorId, map["nombre"] as? String ?: "", map["placa"] as? String ?: "", map["urlFoto"] as? String ?: "", precio, { DriverSelectAction(activity, precio)() }, MapTripReservaCallback(activity, 3))
            }
        }
    }
}
