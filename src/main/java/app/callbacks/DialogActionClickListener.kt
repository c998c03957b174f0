/*
 * Routes taps from many screens to one action chosen by mode, casting owner and payload to the
 * types that mode expects. A mismatch throws ClassCastException. Modes 4 to 7 and 14 dismiss the
 * bottom sheet first. Modes 4 to 7 then start an asynchronous cancel whose outcome arrives through
 * the attached handlers.
 */
package app.callbacks

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.activities.ForceUpdateActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.ReservasActivasFragment
import com.evbevel.auty.fragments.MetodoPagoBottomSheet
import com.evbevel.auty.models.BookingReserva
import com.evbevel.auty.models.OfertaGrua
import com.evbevel.auty.models.Service
import com.google.android.material.bottomsheet.BottomSheetDialog
import adapters.ServiceAdapter
import app.ui.PaymentErrorListener
import app.payment.WompiPaymentManager

class DialogActionClickListener(
    private val mode: Int,
    private val owner: Any,
    private val payload: Any
) : View.OnClickListener {
    /**
     * Fixes mode 13: payload is the company document id and owner is the payment-method sheet.
     */
    constructor(payload: String, owner: MetodoPagoBottomSheet) : this(13, owner, payload)

    override fun onClick(v: View?) {
        when (mode) {
            0 -> { (owner as ChatActivity).binding.input.setText(payload as String); owner.sendMessage() }
            // Modes 1 and 2 share this branch and forward the tapped offer to the adapter's extra
            // callback.
            1, 2 -> { ((owner as RideAdapter).extra as ActivityCallback).invoke(payload as OfertaGrua) }
            3 -> {
                // Reads "force_update_url" from remote config. If it is empty or only spaces, the
                // store web page for this package is used instead, e.g. package a.b gives
                // ...details?id=a.b.
                val url = (owner as FirebaseRemoteConfig).getString("force_update_url").ifBlank { "https://play.google.com/store/apps/details?id=${(payload as ForceUpdateActivity).packageName}" }
                val p = payload as ForceUpdateActivity
                // Prefer the store app; fall back to the configured web URL
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${p.packageName}")).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                // Tries the store app first. If no app handles the market intent,
                // ActivityNotFoundException opens the web URL instead.
                try { p.startActivity(marketIntent) } catch (_: ActivityNotFoundException) { p.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }) }
            }
            // A null bookingId only closes the sheet. The cancel applies only from the five listed
            // statuses.
            4 -> {
                (owner as BottomSheetDialog).dismiss(); (payload as MapTripActivity).bookingId?.let { id ->
                    payload.locationProvider.cancelBooking(id, listOf("create", "accept", "accepted", "arrived", "waiting_list"))
                        .addOnSuccessListener(TaskResultDispatcher(15, ActionHandler(payload, 3))).addOnFailureListener(FailureHandler(payload, 2))
                }
            }
            // Same flow as mode 4, but a status transaction sets "cancelled" only from the listed
            // statuses.
            5 -> {
                (owner as BottomSheetDialog).dismiss(); (payload as MapTripGruaActivity).bookingId?.let { id ->
                    payload.bookingRepository.runStatusTransaction(id, listOf("create", "accept", "accepted", "arrived", "waiting_list"), "cancelled")
                        .addOnSuccessListener(TaskResultDispatcher(23, ActionHandler(payload, 4))).addOnFailureListener(FailureHandler(payload, 3))
                }
            }
            // Cancels only from "create" or "on_way".
            6 -> {
                (owner as BottomSheetDialog).dismiss()
                (payload as MapTripMudanzaActivity).let { it.routeService.cancelBooking(it.bookingId, listOf("create", "on_way")).addOnSuccessListener(TaskResultDispatcher(24, DriverProfileCallback(payload, 1))).addOnFailureListener(FailureHandler(payload, 4)) }
            }
            // cancelReserva takes its result callbacks as arguments instead of returning a task.
            7 -> {
                (owner as BottomSheetDialog).dismiss(); (payload as MapTripReservaActivity).bookingId?.let { id ->
                    payload.bookingRepository.cancelReserva(id, ReservaCancelAction(payload, 0), MapTripReservaCallback(payload, 0))
                }
            }
            8 -> { (owner as MapaActivity).cardShown = true; (payload as MaterialCardView).visibility = View.GONE }
            9 -> { ((owner as RideAdapter).extra as PaymentMethodsLoader).invoke(payload as TarjetaItem) }
            // Changes no data: it only closes the sheet and shows the message on the fragment's
            // activity.
            10 -> { (owner as BottomSheetDialog).dismiss(); app.helpers.Messages.showSuccess("Tu reserva sigue disponible al precio original. Los conductores pueden seguir ofertando.", (payload as ReservasActivasFragment).requireActivity()) }
            11 -> { (owner as ReservasActivasFragment).showOffersDialog(payload as BookingReserva) }
            12 -> { (owner as ServiceAdapter).listener.invoke(payload as Service) }
            // Loads only cost centers with activo == true under the company document. Results go
            // to SuccessDispatcher2 and failures to PaymentErrorListener.
            13 -> { (owner as MetodoPagoBottomSheet).also { Firebase.firestore.collection("Empresas").document(payload as String).collection("centrosCosto").whereEqualTo("activo", true).get().addOnSuccessListener(SuccessDispatcher2(ActivityCallback(19, it, payload), 9)).addOnFailureListener(PaymentErrorListener(it, payload, 0)) } }
            // The manager is marked in progress and the manual payment is saved before the pending
            // callback fires and listening starts. A null callback skips only the notification.
            14 -> { ((owner as BottomSheetDialog).also { dlg -> dlg.dismiss(); (payload as WompiPaymentManager).let { pm -> pm.inProgress = true; pm.saveManualPayment("Soporte / Manual"); pm.callback?.onPaymentPending("Soporte / Manual"); pm.listenForPaymentUpdates() } }) }
        }
    }
}
