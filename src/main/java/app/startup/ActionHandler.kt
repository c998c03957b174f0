/*
 * Acts as a one-argument function object whose kind picks a small task. Kind 0 sets a one-hour
 * minimum Remote Config fetch interval. Other kinds format a LatLng, log an exception under
 * MIS_RESERVAS, read an EditText's text, turn a Sequence into an iterator or return the input
 * unchanged. Any kind above 9 reports whether the input is null. Cases without their own return
 * yield Unit.
 */
package app.startup

import android.widget.EditText
import app.helpers.AppHelper
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.evbevel.auty.models.BookingReserva
import java.util.Locale

class ActionHandler(val kind: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> { val builder = input as FirebaseRemoteConfigSettings.Builder; builder.setMinimumFetchIntervalInSeconds(3600L) }
            // Formats to four decimals, e.g. 4.60971, -74.08175 becomes "4.6097,-74.0818"; the
            // decimal separator is always a point.
            1 -> { val latLng = input as LatLng; return String.format(Locale.US, "%.4f,%.4f", latLng.latitude, latLng.longitude) }
            2 -> { val e = input as Exception; AppHelper.logger.logError("MIS_RESERVAS", e) }
            3 -> { val editText = input as EditText; return editText.text.toString() }
            4 -> { val e = input as Exception; AppHelper.logger.logError("MIS_RESERVAS", e) }
            // Kinds 5 to 7 only cast, so the sole effect is a ClassCastException when the input is
            // not a BookingReserva.
            5 -> { input as BookingReserva }
            6 -> { input as BookingReserva }
            7 -> { input as BookingReserva }
            8 -> { val sequence = input as Sequence<*>; return sequence.iterator() }
            9 -> { return input }
            else -> return input == null
        }
        return Unit
    }
}
