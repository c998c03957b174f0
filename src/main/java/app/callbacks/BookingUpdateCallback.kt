/*
 * Acts as a two-argument function object whose value picks one of three jobs, and casts both
 * arguments and the activity to the types that job needs. Values 0 and 1 store a chosen vehicle
 * type or reason on a ServicioGruaActivity and show it with its emoji in the layout. Any other
 * value saves a float rating to a closed booking in Firestore. It tries BookingsReservasCerradas
 * first and BookingsCerradas only when that update fails, and every outcome ends by dismissing the
 * dialog and calling goToMap.
 */
package app.callbacks

import android.app.Dialog
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import app.databinding.ServicioGruaLayoutBinding

/**
 * The activity must be a ServicioGruaActivity for values 0 and 1 and a MapTripReservaActivity for
 * any other value, or the cast throws ClassCastException.
 */
class BookingUpdateCallback(val activity: AppCompatActivity, val value: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (value) {
            0 -> {
                val tipo = p1 as String
                val emoji = p2 as String
                val screen = activity as ServicioGruaActivity
                // The type is kept on the activity as well as in the label, so later code reading
                // tipoVehiculo sees the same choice the user sees.
                screen.tipoVehiculo = tipo
                (screen.binding.content as ServicioGruaLayoutBinding).tvTipo.text = tipo
                (screen.binding.content as ServicioGruaLayoutBinding).tvTipo.setTextColor(ContextCompat.getColor(screen, 2131099701))
                (screen.binding.content as ServicioGruaLayoutBinding).tvTipoEmoji.text = emoji
                (screen.binding.content as ServicioGruaLayoutBinding).tvTipoEmoji.visibility = View.VISIBLE
            }
            1 -> {
                val motivo = p1 as String
                val emoji = p2 as String
                val screen = activity as ServicioGruaActivity
                // Case 1 mirrors case 0 but fills motivo and the reason views, with the same text
                // colour and emoji handling.
                screen.motivo = motivo
                (screen.binding.content as ServicioGruaLayoutBinding).tvMotivo.text = motivo
                (screen.binding.content as ServicioGruaLayoutBinding).tvMotivo.setTextColor(ContextCompat.getColor(screen, 2131099701))
                (screen.binding.content as ServicioGruaLayoutBinding).tvMotivoEmoji.text = emoji
                (screen.binding.content as ServicioGruaLayoutBinding).tvMotivoEmoji.visibility = View.VISIBLE
            }
            else -> {
                val floatValue = p1 as Float
                val dialog = p2 as Dialog
                val reserva = activity as MapTripReservaActivity
                // With no booking id there is nothing to rate, so the dialog closes and the screen
                // returns to the map without any Firestore call.
                val id = reserva.bookingId ?: run {
                    dialog.dismiss()
                    reserva.goToMap()
                    return Unit
                }

                val db = FirebaseFirestore.getInstance()
                db.collection("BookingsReservasCerradas").document(id)
                    .update("calificationToDriver", floatValue)
                    .addOnSuccessListener {
                        dialog.dismiss()
                        reserva.goToMap()
                    }
                    .addOnFailureListener {
                        // The rating goes to the second collection only when the first update
                        // fails, for example when no document with that id exists there.
                        db.collection("BookingsCerradas").document(id)
                            .update("calificationToDriver", floatValue)
                            .addOnSuccessListener {
                                dialog.dismiss()
                                reserva.goToMap()
                            }
                            .addOnFailureListener { e ->
                                Log.e("FIRESTORE", "Error al calificar", e)
                                // Even when both updates fail, the error is logged and the user
                                // still leaves the dialog for the map.
                                dialog.dismiss()
                                reserva.goToMap()
                            }
                    }
            }
        }
        // Every path returns Unit, so callers get no result back.
        return Unit
    }
}
