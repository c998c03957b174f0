/*
 * Handles clicks on SolicitudMudanzaActivity, chosen by action code. Codes 0, 1, 2 and 6 set
 * itemCount, codes 7 and 8 and any other code set moveType, 3 adds an intermediate stop field, 4
 * opens the payment method sheet, and 5 validates the form and starts submitting. Validation
 * checks fields in a fixed order and shows only the first warning that applies. After that it sets
 * isSubmitting and disables the button before reading the client document from Firestore. The
 * result is handled by the success and failure listeners, which both receive the client id.
 */
package app.callbacks

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.listeners.MessageListener
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.activities.SolicitudMudanzaActivity
import com.evbevel.auty.fragments.MetodoPagoBottomSheet

/**
 * Listener de clics para SolicitudMudanzaActivity.
 * Maneja las selecciones, las paradas intermedias, el método de pago y el envío de la solicitud.
 */
internal class SolicitudClickListener2(
    private val activity: SolicitudMudanzaActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            // Codes map to item counts out of sequence: 0→0, 1→1, 2→2 and 6→3.
            0 -> activity.itemCount = 0
            1 -> activity.itemCount = 1
            2 -> activity.itemCount = 2
            3 -> {
                val b = activity.binding
                // The cap counts the entries in stopsById, not the containers already added to
                // stopsContainer.
                if (activity.stopsById.size >= 3) {
                    app.helpers.Messages.showWarning("Máximo 3 paradas intermedias", activity)
                } else {
                    // Post-increment: this stop takes the current number and the next stop gets
                    // one more. Nothing here lowers the counter, so labels keep rising.
                    val stopNumber = activity.nextStopNumber++
                    val stopLabel = "Parada $stopNumber"
                    // Each stop gets its own FrameLayout with a generated id, because the fragment
                    // transaction places the fragment by container id.
                    val container = FrameLayout(activity).apply {
                        id = View.generateViewId()
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { setMargins(0, 10, 0, 10) }
                    }
                    // The container is added to the layout before the transaction, so the id it
                    // targets is present.
                    b.stopsContainer.addView(container)

                    val autocompleteFragment = AutocompleteSupportFragment.newInstance()
                    activity.supportFragmentManager.beginTransaction()
                        .replace(container.id, autocompleteFragment, null)
                        .commit()

                    autocompleteFragment.setHint("¿$stopLabel?")
                    // Requests the id, name, coordinates and address of each selected place.
                    autocompleteFragment.setPlaceFields(listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS))
                    // The listener receives the activity and this stop's container.
                    autocompleteFragment.setOnPlaceSelectedListener(MessageListener(6, activity, container))
                }
            }
            4 -> {
                // The sheet is given a PaymentMethodUiUpdater with action code 3 as its callback.
                val sheet = MetodoPagoBottomSheet(PaymentMethodUiUpdater(activity, 3))
                sheet.show(activity.supportFragmentManager, "MetodoPagoBottomSheet")
            }
            5 -> {
                // Taps are ignored while a submission is in progress.
                if (!activity.isSubmitting) {
                    val b = activity.binding.content
                    when {
                        activity.originLatLng == null ->
                            app.helpers.Messages.showWarning("Selecciona dirección de origen", activity)
                        activity.destinationLatLng == null ->
                            app.helpers.Messages.showWarning("Selecciona dirección de destino", activity)
                        // Submission is blocked with the coverage warning while followCamera is
                        // false.
                        !activity.followCamera ->
                            app.helpers.Messages.showWarning("Origen o destino fuera de la zona de cobertura", activity)
                        activity.originNotes == null ->
                            app.helpers.Messages.showWarning("Indica tipo de inmueble origen", activity)
                        activity.destinationNotes == null ->
                            app.helpers.Messages.showWarning("Indica tipo de inmueble destino", activity)
                        activity.moveType == null ->
                            app.helpers.Messages.showWarning("Selecciona el tipo de mudanza", activity)
                        // A floor is required only when the property type is "apartamento". An
                        // input holding only spaces counts as blank.
                        activity.originNotes == "apartamento" && b.originFloorInput.text.toString().isBlank() ->
                            app.helpers.Messages.showWarning("Ingresa el piso del origen", activity)
                        activity.destinationNotes == "apartamento" && b.destinationFloorInput.text.toString().isBlank() ->
                            app.helpers.Messages.showWarning("Ingresa el piso del destino", activity)
                        !b.termsCheckBox.isChecked ->
                            app.helpers.Messages.showWarning("Debes aceptar los términos", activity)
                        else -> {
                            val clientId = activity.sessionStore.currentUserId
                            // An empty user id stops before the flag or the button changes, so the
                            // form stays usable.
                            if (clientId.isEmpty()) {
                                app.helpers.Messages.showWarning("Sesión inválida", activity)
                            } else {
                                // Set before the asynchronous request, so a second tap cannot
                                // start another one. Nothing in this method resets it or
                                // re-enables the button.
                                activity.isSubmitting = true
                                b.submitButton.apply {
                                    isEnabled = false
                                    text = "Solicitando…"
                                }
                                // Reads Clients/{clientId}. The success and failure listeners each
                                // get their own action code and the client id.
                                FirebaseFirestore.getInstance()
                                    .collection("Clients").document(clientId).get()
                                    .addOnSuccessListener(
                                        SuccessDispatcher2(ActivityCallback(17, activity, clientId), 2)
                                    )
                                    .addOnFailureListener(
                                        DialogFailureListener2(8, activity, clientId)
                                    )
                            }
                        }
                    }
                }
            }
            6 -> activity.itemCount = 3
            // Codes 7 and 8 pick "trasteo" and "muebles", and any code not listed falls through to
            // "completa".
            7 -> activity.moveType = "trasteo"
            8 -> activity.moveType = "muebles"
            else -> activity.moveType = "completa"
        }
    }
}
