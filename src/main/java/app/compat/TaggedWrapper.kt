/*
 * Adapts one object to several callback roles (GeoFire query events, payment outcomes, splash
 * theming, accessibility defaults and toString), with the integer tag choosing how _value is cast
 * and which branch runs. With tag 10, geo events drive a driver search on a ServicioActivity: each
 * ready event widens the radius, and each newly entered key fetches that driver's Firestore
 * document. Other tags treat _value as a NearbyDriversTracker, keeping its drivers map in step
 * with keys entering, moving and leaving, and republishing it through driversData. The payment
 * callbacks never read the tag and always cast _value to MapTripReservaActivity. A tag paired with
 * the wrong kind of _value fails with ClassCastException at the first cast.
 */
package app.compat

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.ContentInfo
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.callbacks.ActivityCallback
import app.callbacks.MapTripReservaRunnable
import app.callbacks.ServiceCancelTask
import app.callbacks.SuccessDispatcher
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DatabaseError
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.ServicioActivity
import com.evbevel.auty.activities.SplashActivity
import app.payment.PaymentCallback
import tracking.NearbyDriversTracker
import app.helpers.AppHelper
import app.helpers.StatsItem
import app.helpers.HeaderTexts
import app.helpers.Config

/**
 * Multi-purpose adapter: [tag] selects which kind of object [_value] holds and which behaviour applies.
 */
open class TaggedWrapper :
    GeoQueryEventListener,
    PaymentCallback {
    /**
     * Fixed at construction and compared against literal cases in each when; any value without a
     * case takes the else branch.
     */
    @JvmField
    val tag: Int

    /**
     * Cast on each use rather than when stored, and exposed as a plain field, so it can be
     * replaced after construction.
     */
    @JvmField
    var _value: Any? = null

    /**
     * Nothing checks that value suits tag; a mismatch surfaces only when a callback casts it.
     */
    constructor(value: Any?, tag: Int) {
        this.tag = tag
        _value = value
    }

    private fun doNothing() {}

    /**
     * The sheet and loading view are always cleared, but the summary dialog is built only while
     * the activity's lifecycle is at least RESUMED.
     */
    override fun onPaymentApproved(metodo: String, referencia: String) {
        val activity = _value as MapTripReservaActivity
        activity.closePaymentSheet()
        activity.binding.loadingView.visibility = View.GONE
        if ((activity.lifecycle as LifecycleRegistry).currentState.compareTo(Lifecycle.State.RESUMED) >= 0) {
            // Long references keep their last 8 characters, for example "ABCDEF123456" becomes
            // "EF123456"; references of 8 characters or fewer are shown whole.
            val shortRef = if (referencia.length > 8) referencia.takeLast(8) else referencia
            var message =
                if (referencia.length == 0) {
                    "\u2705 Pago con $metodo aprobado"
                } else {
                    "\u2705 Pago con $metodo aprobado \u00b7 Ref: $shortRef"
                }
            // Setting completed before the dialog is built means a repeated approval does not open
            // a second summary.
            if (!activity.isFinishing && !activity.completed) {
                activity.completed = true
                activity.closePaymentSheet()
                val dateText = activity.dateText
                val dateRow = StatsItem("Fecha", dateText, 2131230993)
                val timeText = activity.timeText
                val timeRow = StatsItem("Hora", timeText, 2131231067)
                val header = HeaderTexts("\u00a1Reserva completada!", "Gracias por viajar con Movilo", "RESERVA COMPLETADA")
                val price = activity.price
                // An empty message is replaced by a text chosen from activity.paymentMethod, and
                // any unlisted method gets the cash text.
                if (message.length <= 0) {
                    message =
                        when (activity.paymentMethod) {
                            "Daviplata" -> "Pagaste con Daviplata"
                            "Bre-B" -> "Paga al conductor por Bre-B"
                            "Nequi" -> "Pagaste con Nequi"
                            "Daviplata directo" -> "Paga al conductor por Daviplata"
                            "Nequi directo" -> "Paga al conductor por Nequi"
                            "Tarjeta d\u00e9b/cr\u00e9d" -> "Cobro con tarjeta procesado"
                            else -> "Paga en efectivo al conductor"
                        }
                }
                val color = MapTripReservaActivity.accentColor(activity)
                // The rating is stored on the reserva, then the finished reserva leaves for the map.
                val onClose = { rating: Float, dialog: android.app.Dialog ->
                    activity.bookingId?.let { activity.bookingRepository.getDocument(it).update("calificationToDriver", rating) }
                    dialog.dismiss()
                    MapTripReservaRunnable(activity, 0).run()
                }
                // onClose is passed as onConfirm, so the rating is saved and the map is left only
                // when the dialog confirms.
                app.helpers.Messages.tripSummaryDialog(
                    activity,
                    Config(header, price, "reserva", dateRow, timeRow, message, color, onConfirm = onClose),
                ).show()
            }
        }
    }

    /**
     * Default returns null; the function is open so a subclass can supply nodes.
     */
    open fun createNodeInfo(virtualViewId: Int): AccessibilityNodeInfoCompat? = null

    open fun findFocusedNode(focus: Int): AccessibilityNodeInfoCompat? = null

    /**
     * A single TypedValue is reused for every lookup and then handed to applyPostSplashTheme,
     * which overwrites it again.
     */
    open fun applySplashTheme() {
        val value = TypedValue()
        val theme = (_value as SplashActivity).theme
        theme.resolveAttribute(2130969913, value, true)
        if (theme.resolveAttribute(2130969911, value, true)) {
            theme.getDrawable(value.resourceId)
        }
        theme.resolveAttribute(2130969625, value, true)
        applyPostSplashTheme(theme, value)
    }

    open fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean = false

    /**
     * The theme is switched only when the attribute resolves to a real resource; a resourceId of 0
     * leaves the current theme in place.
     */
    open fun applyPostSplashTheme(theme: Resources.Theme, value: TypedValue) {
        if (theme.resolveAttribute(2130969532, value, true)) {
            val resourceId = value.resourceId
            if (resourceId != 0) {
                (_value as SplashActivity).setTheme(resourceId)
            }
        }
    }

    /**
     * Unlike approval, this runs with no lifecycle check and shows the pending state inline rather
     * than in a dialog.
     */
    override fun onPaymentPending(metodo: String) {
        val activity = _value as MapTripReservaActivity
        activity.closePaymentSheet()
        activity.binding.loadingView.visibility = View.GONE
        activity.binding.statusText.text = "Esperando confirmaci\u00f3n del conductor..."
        activity.binding.paymentMethodText.text = activity.paymentMethod
    }

    /**
     * Only the driver search (tag 10) logs query errors; trackers ignore them.
     */
    override fun onGeoQueryError(error: DatabaseError) {
        when (tag) {
            10 -> AppHelper.logger.logError("GEO_ERROR", error.toException())
            else -> {}
        }
    }

    override fun onGeoQueryReady() {
        when (tag) {
            10 -> {
                val activity = _value as ServicioActivity
                if (!activity.searchFinished) {
                    // Each ready event widens the radius by 1.5 and searches again while it stays
                    // within maxRadius. For example, with searchRadius 3.0 and maxRadius 4.5, the
                    // first event searches at 4.5 and the next reaches 6.0, which ends the search.
                    activity.searchRadius += 1.5
                    if (activity.searchRadius <= activity.maxRadius) {
                        activity.runOnUiThread(ServiceCancelTask(activity, 4))
                        activity.searchDrivers()
                    } else {
                        activity.runOnUiThread(ServiceCancelTask(activity, 0))
                    }
                }
            }
            // The home's drivers are posted once the first search is done, so none near shows too.
            19 -> (_value as NearbyDriversTracker).let { it.driversData.setValue(it.drivers) }
            else -> {}
        }
    }

    override fun onKeyEntered(key: String, location: GeoLocation) {
        when (tag) {
            10 -> {
                val activity = _value as ServicioActivity
                // Keys already in seenDrivers are skipped, and nothing is fetched once
                // searchFinished is set.
                if (!activity.searchFinished && !activity.seenDrivers.contains(key)) {
                    // The fetch is asynchronous; on success, SuccessDispatcher hands the result to
                    // an ActivityCallback that carries this driver's key.
                    val task = FirebaseFirestore.getInstance().collection("Drivers").document(key).get()
                    val callback = ActivityCallback(15, activity, key)
                    task.addOnSuccessListener(SuccessDispatcher(27, callback))
                }
            }
            else -> {
                // Any tag other than 10 lands here, so _value must then be a NearbyDriversTracker.
                val tracker = _value as NearbyDriversTracker
                tracker.drivers.put(key, LatLng(location.latitude, location.longitude))
                tracker.driversData.setValue(tracker.drivers)
            }
        }
    }

    override fun onKeyExited(key: String) {
        when (tag) {
            // The driver search does not react to drivers leaving or moving.
            10 -> {}
            else -> {
                val tracker = _value as NearbyDriversTracker
                tracker.drivers.remove(key)
                tracker.driversData.setValue(tracker.drivers)
            }
        }
    }

    override fun onKeyMoved(key: String, location: GeoLocation) {
        when (tag) {
            10 -> {}
            else -> {
                val tracker = _value as NearbyDriversTracker
                // put overwrites the earlier position for the same key, so each driver keeps one
                // entry.
                tracker.drivers.put(key, LatLng(location.latitude, location.longitude))
                tracker.driversData.setValue(tracker.drivers)
            }
        }
    }

    override fun toString(): String =
        when (tag) {
            // Only tag 21 has a custom text, wrapping the ContentInfo's own toString.
            21 -> "ContentInfoCompat{" + (_value as ContentInfo) + "}"
            else -> super.toString()
        }

    /**
     * Failures are only logged under MAP_RESERVA; no message is shown to the user.
     */
    override fun onPaymentError(mensaje: String) {
        val activity = _value as MapTripReservaActivity
        activity.closePaymentSheet()
        activity.binding.loadingView.visibility = View.GONE
        val message = "Error de pago: $mensaje"
        Log.w("MAP_RESERVA", message)
    }

    companion object {
        /**
         * Wraps a non-hierarchical CollectionInfo under tag 25.
         */
        @JvmStatic
        fun obtainCollectionInfo(rowCount: Int, columnCount: Int, selectionMode: Int): TaggedWrapper =
            TaggedWrapper(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode), 25)

        /**
         * Wraps a CollectionItemInfo under tag 26, with the heading flag fixed to false.
         */
        @JvmStatic
        fun obtainCollectionItemInfo(
            selected: Boolean,
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int,
        ): TaggedWrapper =
            TaggedWrapper(
                AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected),
                26,
            )
    }
}
