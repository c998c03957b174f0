/*
 * Fills the trip screen's driver card from a Firestore driver document, or tears down the snapshot
 * listener when a move is cancelled. The action number given at construction picks the branch.
 * Action 0 expects a DocumentSnapshot, binds name, rating, plate and photos into the activity's
 * binding, then slides the card in. Any other value removes the activity's snapshotListener,
 * clears that field and shows a warning. The first name is written back to the activity's
 * driverNote before it is used for the label.
 */
package app.callbacks

import android.view.View
import android.view.animation.OvershootInterpolator
import com.google.firebase.firestore.DocumentSnapshot
import com.evbevel.auty.R
import com.evbevel.auty.activities.MapTripMudanzaActivity

class DriverProfileCallback(private val activity: MapTripMudanzaActivity, private val action: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val b = activity
        when (action) {
            0 -> {
                val p1 = p1 as DocumentSnapshot
                if (!p1.exists()) return Unit
                // Stops before touching any view if the activity is already leaving.
                if (b.isFinishing) return Unit
    
                // The first of three possible name fields that is present wins; if none exists,
                // the name is empty.
                val fullName = p1.getString("nombre_completo")
                    ?: p1.getString("nombre")
                    ?: p1.getString("name")
                    ?: ""
    
                // Keeps only the first word, capitalised: "  maría lópez " becomes "María". An
                // empty name splits into one empty word, so the result stays empty and "Conductor"
                // is used instead.
                val firstName = fullName.trim()
                    .split("\\s+".toRegex())
                    .firstOrNull()
                    ?.replaceFirstChar { it.uppercase() }
                    ?: fullName
                b.driverNote = firstName.ifEmpty { "Conductor" }
    
                // ── Calificación y viajes ──
                val rating = p1.getDouble("calification")
                    ?: p1.getDouble("rating")
                    ?: 0.0
                val trips = p1.getLong("totalTrips")
                    ?: p1.getLong("trips")
                    ?: 0L
    
                b.binding.driverName.text = b.driverNote
                b.binding.driverRating.text = when {
                    // Both values must be positive to show trips; for example, 4.76 and 12 give
                    // "4.8  (12 viajes)". String.format uses the device locale, so the decimal
                    // separator can be a comma.
                    rating > 0 && trips > 0 -> String.format("%.1f  (%d viajes)", rating, trips)
                    rating > 0 -> String.format("%.1f", rating)
                    else -> "Nuevo conductor"
                }
    
                // ── Placa del vehículo (campo anidado: current_vehicle_details.placa) ──
                val vehicleDetails = p1.get("current_vehicle_details") as? Map<*, *>
                val placaVehiculo = vehicleDetails?.get("placa")?.toString()?.uppercase()
                // The plate and vehicle photo views are only ever made visible, never hidden, so
                // they keep their earlier state when these fields are missing.
                if (!placaVehiculo.isNullOrEmpty()) {
                    b.binding.vehiclePlate.text = placaVehiculo
                    b.binding.vehiclePlate.visibility = View.VISIBLE
                }
    
                // ── Foto del vehículo ──
                val urlVehiculo = vehicleDetails?.get("url_vehiculo")?.toString()
                if (!urlVehiculo.isNullOrEmpty()) {
                    // Glide.with(activity) ties the image load to the activity's lifecycle.
                    com.bumptech.glide.Glide.with(b)
                        .load(urlVehiculo)
                        .placeholder(R.drawable.place_holder_photo_person)
                        .centerCrop()
                        .into(b.binding.vehiclePhoto)
                    b.binding.vehiclePhoto.visibility = View.VISIBLE
                }
    
                // ── Foto de perfil del conductor ──
                val photoUrl = p1.getString("url_foto")
                com.bumptech.glide.Glide.with(b)
                    .load(photoUrl)
                    .placeholder(R.drawable.perfil_drawable)
                    .circleCrop()
                    .into(b.binding.driverPhoto)
                b.binding.driverPhotoContainer.visibility = View.VISIBLE
    
                // ── Mostrar la tarjeta con animación ──
                b.binding.driverCard.apply {
                    // The card starts 320 px below its place and fully transparent, then rises
                    // over 480 ms with a mild overshoot.
                    translationY = 320f
                    alpha = 0f
                    animate()
                        .translationY(0f)
                        .alpha(1f)
                        .setDuration(480)
                        .setInterpolator(OvershootInterpolator(0.5f))
                        .start()
                }
            }
            else -> {
                val p1 = p1 as Void?
				b.snapshotListener?.remove()
                // Cleared so the activity no longer holds the registration that was just removed.
                b.snapshotListener = null
                app.helpers.Messages.showWarning("Mudanza cancelada", b)
            }
        }
        return Unit
    }
}
