package app.callbacks

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import app.helpers.Messages
import com.evbevel.auty.R
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.OtpVerificationActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import com.evbevel.auty.activities.ReservasActivasFragment
import com.evbevel.auty.activities.ServicioActivity
import com.evbevel.auty.activities.SolicitudActivity
import com.evbevel.auty.activities.SolicitudMudanzaActivity
import com.evbevel.auty.fragments.MetodoPagoBottomSheet
import com.evbevel.auty.models.OfertaGrua
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.launch

/**
 * A task's result handed to one screen, chosen by kind; owner and payload depend on kind.
 * 2/3: the offer picked in the tow/moving offers sheet is accepted. 5/7: the driver's profile
 * on the trip screen. 6/8: the rating was saved, back to the map. 10: the last service's icon.
 * 11: a spoken favourite place. 13: a new phone goes to verification. 14: reserva cancelled.
 * 15: a driver found by the taxi search is assigned. 16: the origin's coverage. 17: the client read, the move is requested.
 * 18: the messaging token is stored. 19: the company's cost centres. 20: the closing batch
 * committed.
 */
class ActivityCallback(private val kind: Int, private val owner: Any?, private val payload: Any?) : (Any?) -> Any? {

    /**
     * owner, payload and value are cast per kind, and a mismatch throws ClassCastException. A kind
     * not listed does nothing and returns Unit.
     */
    override fun invoke(value: Any?): Any? {
        when (kind) {
            2 -> {
                val oferta = value as OfertaGrua
                (owner as BottomSheetDialog).dismiss()
                val activity = payload as EsperaGruaActivity
                // With no booking id the sheet still closes, but no offer is accepted.
                activity.bookingId?.let { activity.bookingProvider.acceptBooking(it, oferta.idDriver, oferta.precio) }
            }
            3 -> {
                val oferta = value as OfertaGrua
                (owner as BottomSheetDialog).dismiss()
                val activity = payload as EsperaMudanzaActivity
                activity.bookingId?.let { activity.bookingRepository.acceptBooking(it, oferta.idDriver, oferta.precio) }
            }
            5 -> {
                val doc = value as DocumentSnapshot
                val activity = owner as MapTripActivity
                // A missing driver document or a finishing activity leaves the driver card hidden.
                if (!doc.exists() || activity.isFinishing) return Unit
                // With no plate the line has no " · ", so destinationAddress below becomes empty.
                activity.binding.driverNameText.text = driverLine(doc)
                // The trip's announcements say the driver's name (pickupAddress) and plate (destinationAddress).
                driverLine(doc).split(" · ").let { activity.pickupAddress = it[0]; activity.destinationAddress = it.getOrElse(1) { "" } }
                activity.binding.driverCard.visibility = View.VISIBLE
            }
            6 -> {
                (owner as Dialog).dismiss()
                val activity = payload as MapTripActivity
                activity.startActivity(Intent(activity, MapaActivity::class.java).apply {
                    // A new task with the old one cleared drops the trip screens, so back does not
                    // return to the finished trip.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                activity.finish()
            }
            7 -> {
                val doc = value as DocumentSnapshot
                val activity = owner as MapTripGruaActivity
                if (doc.exists() && !activity.isFinishing) activity.binding.nameText.text = driverLine(doc)
            }
            8 -> {
                (owner as Dialog).dismiss()
                (payload as MapTripGruaActivity).openMapActivity()
            }
            10 -> {
                val activity = owner as MapaActivity
                val iconUrl = (value as QuerySnapshot).documents.firstOrNull()?.getString("iconUrl")
                // With no document or no iconUrl, Glide gets a null model and ends on ic_car.
                if (!activity.isFinishing && payload != null) {
                    Glide.with(activity).load(iconUrl).circleCrop().placeholder(R.drawable.ic_car).error(R.drawable.ic_car).into(payload as ImageView)
                }
            }
            11 -> {
                val activity = owner as MapaActivity
                val placeKey = payload as String
                // Each favourite needs direccion, lat and lng. Any missing or mistyped piece
                // counts as not saved. lat and lng take any Number, so a stored 4 becomes 4.0.
                val place = ((value as DocumentSnapshot).get("lugares_favoritos") as? Map<*, *>)?.get(placeKey) as? Map<*, *>
                val direccion = place?.get("direccion") as? String
                val lat = (place?.get("lat") as? Number)?.toDouble()
                val lng = (place?.get("lng") as? Number)?.toDouble()
                if (direccion == null || lat == null || lng == null) {
                    activity.speak("No tienes guardada la dirección de $placeKey.", "ID_INFO")
                } else {
                    activity.speak("Vamos a $placeKey.", "ID_INFO")
                    activity.goToSolicitud(direccion, lat, lng)
                }
            }
            13 -> {
                val activity = owner as PerfilUsuarioActivity
                Messages.showSuccess("Teléfono actualizado. Verifícalo con el código que te enviamos.", activity)
                // extra_phone carries the new number to the verification screen.
                activity.startActivity(Intent(activity, OtpVerificationActivity::class.java).putExtra("extra_phone", payload as String))
            }
            14 -> ReservasActivasFragment.showSnackbar(owner as ReservasActivasFragment, "Reserva cancelada")
            15 -> {
                val activity = owner as ServicioActivity
                val key = payload as String
                // The first driver found is asked; one who turns the trip down is not asked again.
                if (activity.searchFinished || !(value as DocumentSnapshot).exists() || !activity.seenDrivers.add(key)) return Unit
                // This is set before the assignment is written, so driver results arriving
                // meanwhile are ignored.
                activity.searchFinished = true
                activity.currentDriverId = key
                activity.runOnUiThread(ServiceCancelTask(activity, 5))
                // With the driver set on the booking, the answer timeout and the booking listener start.
                activity.bookingId?.let { activity.bookingRepository.assignDriver(it, key).addOnCompleteListener(TaskCompleteListener(4, activity, it) as OnCompleteListener<Void>) }
            }
            16 -> {
                // The zone document has just been read; the check itself goes through the shared
                // coverage rule.
                val activity = owner as SolicitudActivity
                // The check runs in lifecycleScope and is cancelled when the activity is
                // destroyed.
                activity.lifecycleScope.launch { checkCoverage(payload as LatLng, activity, "origen") }
            }
            17 -> {
                val doc = value as DocumentSnapshot
                // This takes the first word of nombre_completo, else of nombre. For example, "
                // ana maría " gives "ana". A missing or blank name becomes "Cliente".
                val nombre = (doc.getString("nombre_completo") ?: doc.getString("nombre"))?.trim()?.split(Regex("\\s+"))?.firstOrNull()
                (owner as SolicitudMudanzaActivity).submitBooking(payload as String, nombre.takeUnless { it.isNullOrEmpty() } ?: "Cliente")
            }
            // The token document is keyed by payload and replaced whole on each call.
            18 -> FirebaseFirestore.getInstance().collection("clientes_tokens").document(payload as String).set(mapOf("token" to value as String))
            19 -> {
                val sheet = owner as MetodoPagoBottomSheet
                val companyId = payload as String
                // A centre with no nombre shows its document id.
                val centros = (value as QuerySnapshot).documents.map { it.getString("nombre") ?: it.id }
                // A sheet detached while the read ran shows nothing, since requireContext would
                // throw.
                if (!sheet.isAdded) return Unit
                // Without cost centres the company pays with none; otherwise the client picks one.
                if (centros.isEmpty()) {
                    // An empty centre name with method "empresa" means the company pays with no
                    // centre.
                    sheet.listener("", "empresa", "🏢", companyId)
                    sheet.dismiss()
                } else {
                    AlertDialog.Builder(sheet.requireContext()).setTitle("Centro de costo")
                        .setItems(centros.toTypedArray()) { _, which ->
                            sheet.listener(centros[which], "empresa", "🏢", companyId)
                            sheet.dismiss()
                        }.show()
                }
            }
            // For kind 20 the payload must be a function with no arguments. The batch result
            // itself is not read.
            20 -> (payload as () -> Any?).invoke()
        }
        return Unit
    }

    /** "Name · PLATE" from a Drivers document; the first name only. */
    private fun driverLine(doc: DocumentSnapshot): String {
        // The name comes from nombre_completo, then nombre, then name, and keeps the first word
        // with its first letter upper-cased. The plate comes from current_vehicle_details.placa,
        // else the top-level placa. For example, "juan pérez" with "abc12" gives "Juan · ABC12".
        // No name gives "Conductor", and no plate gives the name alone.
        val nombre = (doc.getString("nombre_completo") ?: doc.getString("nombre") ?: doc.getString("name"))
            ?.trim()?.split(Regex("\\s+"))?.firstOrNull()?.replaceFirstChar { it.uppercase() }.takeUnless { it.isNullOrEmpty() } ?: "Conductor"
        val placa = (doc.get("current_vehicle_details") as? Map<*, *>)?.get("placa")?.toString() ?: doc.getString("placa")
        return if (placa.isNullOrEmpty()) nombre else "$nombre · ${placa.uppercase()}"
    }
}
