/*
 * Reacts to a failed Task by branching on kind and reading first and second as whatever objects
 * that branch needs. Most branches recover on one screen: they put unsent chat text back, call
 * startSearch with a position, cancel a booking, leave a trip screen for the map, rewrite the
 * default payment method, call registerDeviceToken, resubmit a moving booking, rebind the payment
 * sheet or charge. The else branch logs and records a directions failure, then passes the
 * exception to a DirectionsCallback. Only that branch reads the exception e.
 */
package app.callbacks

import android.app.Dialog
import android.content.Intent
import android.view.View
import app.helpers.AppHelper
import app.helpers.DirectionsCallback
import app.payment.WompiPaymentManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.SetOptions
import com.evbevel.auty.R
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.MetodosPagoActivity
import com.evbevel.auty.activities.OtpVerificationActivity
import com.evbevel.auty.activities.SolicitudMudanzaActivity
import com.evbevel.auty.fragments.MetodoPagoBottomSheet

/**
 * The caller must pair kind with matching types for first and second: each branch casts them with
 * as, so a mismatch throws ClassCastException inside onFailure.
 */
class DialogFailureListener2(val kind: Int, val first: Any?, val second: Any?) : OnFailureListener {
        override fun onFailure(e: Exception) {
            when (kind) {
                0 -> {
                    val act = first as com.evbevel.auty.activities.ChatActivity
                    val text = second as String
                    // Puts the unsent text back into the message field; setSelection(text.length)
                    // then places the cursor after the last character, for example at 5 for
                    // "Hola!".
                    act.binding.etMensaje.setText(text)
                    act.binding.etMensaje.setSelection(text.length)
                    app.helpers.Messages.showError("No se pudo enviar. Intenta de nuevo.", act)
                }
                1 -> {
                    val act = first as EsperaGruaActivity
                    val pos = second as LatLng
                    act.startSearch(pos)
                }
                2 -> {
                    val act = first as EsperaGruaActivity
                    val bId = second as String
                    // Passes the booking id, the two statuses "create" and "waiting_list", and the
                    // target status "cancelled".
                    act.bookingProvider.runStatusTransaction(bId, listOf("create", "waiting_list"), "cancelled")
                }
                3 -> {
                    val act = first as EsperaMudanzaActivity
                    val pos = second as LatLng
                    act.startSearch(pos)
                }
                4 -> {
                    val dialogExito = first as Dialog
                    dialogExito.dismiss()
                    val act = second as MapTripActivity
                    val myIntent = Intent(act, MapaActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes the existing task's activities, so
                    // MapaActivity becomes the root and back cannot return to the trip.
                    myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    act.startActivity(myIntent)
                    act.finish()
                }
                5 -> {
                    val dialogExito = first as Dialog
                    dialogExito.dismiss()
                    val act = second as MapTripGruaActivity
                    act.openMapActivity()
                }
                6 -> {
                    val act = first as MetodosPagoActivity
                    val method = second as String
                    // SetOptions.merge() merges nested map fields, so only
                    // metodosPago.predeterminado is written and the client's other fields and
                    // saved methods stay. The success listener runs PaymentUpdateCallback with the
                    // same method.
                    act.firestore.collection("Clients").document(act.clientUid)
                        .set(mapOf("metodosPago" to mapOf("predeterminado" to method)), SetOptions.merge())
                        .addOnSuccessListener(SuccessDispatcher(0, PaymentUpdateCallback(act, method, 2)))
                }
                7 -> {
                    val act = first as OtpVerificationActivity
                    val uid = second as String
                    act.registerDeviceToken(uid)
                }
                8 -> {
                    val act = first as SolicitudMudanzaActivity
                    val userId = second as String
                    // The name is the first whitespace-separated word of the signed-in user's
                    // display name, so "  Ana María Ruiz " gives "Ana". A missing user or display
                    // name gives "Cliente", but an empty display name gives "" because split
                    // returns one empty element.
                    act.submitBooking(userId, FirebaseAuth.getInstance().currentUser
                        ?.displayName
                        ?.trim()
                        ?.split("\\s+".toRegex())
                        ?.firstOrNull()
                        ?: "Cliente")
                }
                9 -> {
                    val act = first as MetodoPagoBottomSheet
                    // Runs only while the fragment is added. Either card missing from the view is
                    // skipped by the safe call, and the click listeners are bound after both are
                    // hidden.
                    act.run { if (isAdded) { val view = second as View; view.findViewById<MaterialCardView?>(R.id.cardMetodoAutypp)?.visibility = View.GONE; view.findViewById<MaterialCardView?>(R.id.cardMetodoWompi)?.visibility = View.GONE; bindClickListeners(view) } }
                }

                10 -> {
                    val act = first as WompiPaymentManager
                    val str = second as String
                    // Passes the same string as both arguments.
                    act.chargeOnFinish(str, str)
                }
                else -> {
                    AppHelper.logger.logError("DirectionsProxy", e)
                    // tieneWaypoints is true only for a non-null, non-empty list, and Crashlytics
                    // gets it as the text "true" or "false".
                    val tieneWaypoints = (first as ArrayList<*>?)?.isNotEmpty() == true
                    AppHelper.recordToCrashlytics(e, "DirectionsProxy.call", mapOf("tieneWaypoints" to tieneWaypoints.toString()))
                    (second as DirectionsCallback).onFailure(e)
                }
            }
        }
    }
