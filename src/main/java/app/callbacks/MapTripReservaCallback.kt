/*
 * Acts as one callback for the reservation map screen, running the handler picked by the mode
 * fixed at construction. Modes 0 and 4 show a message, mode 3 logs and reports an exception, and
 * any mode above 4 confirms the cancellation and closes the screen. Mode 1 fills and slides in the
 * driver card from a driver document. Mode 2 reads offers from a booking document and posts them
 * to the UI thread through MapTripUpdater. What the argument must be depends on the mode, and
 * every branch returns Unit.
 */
package app.callbacks

import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import app.helpers.AppHelper
import com.google.firebase.firestore.DocumentSnapshot
import com.evbevel.auty.R
import com.evbevel.auty.activities.MapTripReservaActivity
import java.util.Locale

/** Unified callback consolidating all [MapTripReservaActivity] inner lambdas (modes 0-5). */
class MapTripReservaCallback(private val activity: MapTripReservaActivity, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val act = activity
        when (mode) {
            0 -> {
                app.helpers.Messages.showError("Error al cancelar", act)
                return Unit
            }
            1 -> {
                // The cast throws if the argument is not a DocumentSnapshot; a missing document
                // leaves the card hidden.
                val snap = p1 as DocumentSnapshot
                if (snap.exists()) {
                    val vDetails = snap.get("current_vehicle_details") as? Map<String, Any>

                    // Keeps only the first word, so "Ana María López" becomes "Ana"; a null name
                    // falls back to "Autypp", but an empty name yields an empty string.
                    val firstName = snap.getString("nombre_completo")?.split(" ")?.firstOrNull() ?: "Autypp"
                    act.driverName = firstName
                    act.binding.tvDriverName.text = firstName
                    // Locale.ROOT keeps the uppercasing independent of the device language; a
                    // missing plate shows "---".
                    act.binding.tvPlate.text = vDetails?.get("placa")?.toString()?.uppercase(Locale.ROOT) ?: "---"

                    // For marca "Kia" and linea "Rio" this gives "KIA RIO"; if both are missing,
                    // the lone space trims to an empty string.
                    val modeloF = "${vDetails?.get("marca") ?: ""} ${vDetails?.get("linea") ?: ""}"
                        .trim()
                        .uppercase(Locale.ROOT)
                    act.binding.tvVehicleModel.text = modeloF

                    // Takes the first field present, in this order, and falls back to zero, which
                    // counts as an unrated driver.
                    val rating = snap.getDouble("calification") ?: snap.getDouble("rating") ?: 0.0
                    val trips = snap.getLong("totalTrips") ?: snap.getLong("trips") ?: 0L
                    // For example, 4.86 with 12 trips shows "4.9  (12 viajes)", 4.86 with no trips
                    // shows "4.9", and 0.0 shows "Nuevo autypp"; format uses the default locale's
                    // decimal separator.
                    act.binding.tvRating.text =
                        if (rating > 0.0 && trips > 0L) "%.1f  (%d viajes)".format(rating, trips)
                        else if (rating > 0.0) "%.1f".format(rating)
                        else "Nuevo autypp"
                    // If no view with this id exists, the safe call skips setting the icon.
                    act.binding.root.findViewById<ImageView>(2131362301)
                        ?.setImageResource(MapTripReservaActivity.vehicleCategoryIcon(act))
                    act.binding.tvVehicleCategory.text = act.vehicleCategory
                    act.binding.layoutDriverInfo.visibility = View.VISIBLE
                    // The booking date and time are shown only when both are non-empty.
                    act.binding.tvTripStatus.text =
                        if (act.bookingDate.isNotEmpty() && act.pickupTime.isNotEmpty()) "Reserva: ${act.bookingDate} · ${act.pickupTime}"
                        else "Tu autypp está en camino"
                    // Image loads are skipped once the activity is finishing, but the card is
                    // still shown.
                    if (!act.isFinishing) {
                        com.bumptech.glide.Glide.with(act).load(snap.getString("url_foto"))
                            .placeholder(R.drawable.ic_profile).circleCrop().into(act.binding.ivDriverPhoto)
                        // The vehicle photo may be any model type, so it is loaded as a Drawable request
                        val requestManager = com.bumptech.glide.Glide.with(act)
                        val vehiclePhoto = vDetails?.get("url_vehiculo")
                        requestManager.asDrawable()
                            .load(vehiclePhoto).placeholder(R.drawable.ic_car_category).centerCrop().into(act.binding.ivVehicle)
                    }
                    act.binding.cardDriver.visibility = View.VISIBLE
                    // Starting 300 pixels lower and fully transparent lets the animation slide and
                    // fade the card into place.
                    act.binding.cardDriver.translationY = 300f; act.binding.cardDriver.alpha = 0f
                    act.binding.cardDriver.animate().translationY(0f).alpha(1f).setDuration(480).setInterpolator(DecelerateInterpolator()).start()
                }
                return Unit
            }
            2 -> {
                val snap = p1 as DocumentSnapshot
                if (snap.exists()) {
                    val ofertas = snap.get("ofertas") as? List<Map<String, Any>>
                    // The price comes from precio, then minprice, then 0.0.
                    val minPrice = snap.getDouble("precio") ?: snap.getDouble("minprice") ?: 0.0
                    // A missing or empty offers list shows nothing; the sheet is opened on the UI
                    // thread.
                    if (ofertas != null && ofertas.isNotEmpty()) act.runOnUiThread(MapTripUpdater(act, ofertas, minPrice, 1))
                }
                return Unit
            }
            3 -> {
                val e = p1 as Exception
                AppHelper.logger.logError("MapTripReserva", e)
                app.helpers.Messages.showError("Algo salió mal. Intenta de nuevo.", act)
                return Unit
            }
            4 -> {
                app.helpers.Messages.showInfo("Oferta rechazada. Esperando nueva propuesta...", act)
                return Unit
            }
            else -> {
                app.helpers.Messages.showSuccess("Reserva cancelada.", act)
                act.finish()
                return Unit
            }
        }
    }
}
