package app.callbacks

import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripReservaActivity

/**
 * Consolidated Runnable for MapTrip activities.
 *
 * Mode 0 (MapTripActivity): Shows the demand chip (data = demand status, value = price multiplier).
 * Mode 1 (MapTripReservaActivity): Shows driver offers sheet (data = ofertas list, value = minPrice).
 */
class MapTripUpdater(
    private val activity: AppCompatActivity,
    private val data: Any,
    private val value: Double,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val multiplier = value
                val demandStatus = data as String
                val act = activity as MapTripActivity
                // A multiplier of 1.25 gives 25; the value is truncated toward zero, so 1.259 also
                // shows 25.
                val porcentaje = ((multiplier - 1.0) * 100).toInt()
                // An unknown demand status returns early and leaves the chip untouched and hidden.
                val (color, texto) = when (demandStatus) {
                    "Alta"   -> "#EF4444" to "Alta demanda · +$porcentaje%"
                    "Baja"   -> "#22C55E" to "Baja demanda · -$porcentaje%"
                    "Normal" -> "#F59E0B" to "Demanda normal"
                    else     -> return
                }
                // Placing 33 before the six-digit colour forms #AARRGGBB text, the order in which
                // Color.parseColor reads eight hex digits.
                act.binding.cardDemand.setCardBackgroundColor(Color.parseColor("#33${color.removePrefix("#")}"))
                act.binding.tvDemand.setTextColor(Color.parseColor(color))
                act.binding.tvDemand.text = texto
                act.binding.cardDemand.visibility = View.VISIBLE
            }
            else -> {
                // Unchecked cast; a list holding other element types fails only when the elements
                // are read.
                val ofertas = data as List<Map<String, Any>>
                val minPrice = value
                (activity as MapTripReservaActivity).showOffersSheet(ofertas, minPrice)
            }
        }
    }
}
