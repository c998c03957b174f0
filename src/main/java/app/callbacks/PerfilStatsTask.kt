/*
 * Serves as a callback for two screens, and the constructor picks the mode. Mode 0 stores an
 * agreed price on MapTripReservaActivity and shows it in a success message, ignoring the argument.
 * Mode 1 expects a QuerySnapshot, counts its documents as completed bookings, sums their precio
 * plus the given price and writes the results to PerfilUsuarioActivity's stat views. Only the
 * activity field that matches the mode is initialized.
 */
package app.callbacks

import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity

class PerfilStatsTask : (Any?) -> Unit {
    private val mode: Int
    private lateinit var activity: MapTripReservaActivity
    private lateinit var activity2: PerfilUsuarioActivity
    private var price: Double = 0.0

    constructor(act: MapTripReservaActivity, value: Double) {
        this.mode = 0
        this.activity = act
        this.price = value
    }

    constructor(value: Double, act: PerfilUsuarioActivity) {
        this.mode = 1
        this.activity2 = act
        this.price = value
    }

    override fun invoke(it: Any?): Unit {
        when (mode) {
            0 -> {
                activity.price = price
                // The price is truncated and grouped with dots, for example 1234567.8 becomes "$
                // 1.234.567".
                app.helpers.Messages.showSuccess("Precio acordado: $ ${String.format("%,d", price.toInt()).replace(",", ".")}", activity)
                return Unit
            }
            else -> {
                val qs = it as QuerySnapshot
                val completadas = qs.size()
                var totalPrev = 0.0
                // A document without precio counts as 0.
                for (d in qs.documents) totalPrev += d.getDouble("precio") ?: 0.0
                val totalInver = totalPrev + price
                (activity2 as PerfilUsuarioActivity).apply {
                    tvStatReservas.setText(completadas.toString())
                    tvContReservas.setText("$completadas reserva${if (completadas != 1) "s" else ""} completadas")
                    // Total shown in thousands ("K") or millions ("M")
                    val mil = (totalInver / 1000).toInt()
                    // Integer division truncates: 2,500,000 gives mil 2500 and "$ 2M", 45,900
                    // gives "$ 45K", and anything under 1000 shows "$ 0".
                    tvStatTotal.setText(if (mil >= 1000) "$ ${mil / 1000}M" else if (mil > 0) "$ ${mil}K" else "$ 0")
                    // -0x1 is 0xFFFFFFFF, which is opaque white.
                    tvStatTotal.setTextColor(-0x1)
                }
                return Unit
            }
        }
    }
}
