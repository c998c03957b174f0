/*
 * Applies a chosen payment method to one of four screens, picked by mode when the object is built.
 * Callers pass four values: the first is a String and the rest are untyped and cast to String on
 * entry. Each branch casts the activity to its own type and stores the values in that screen's
 * fields. Mode 0 colours a card by method. Modes 1 and 3 show a brand icon or a text fallback.
 * Mode 2 passes the method on to the activity's own update method.
 */
package app.callbacks

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import com.evbevel.auty.R
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import com.evbevel.auty.activities.SolicitudActivity
import com.evbevel.auty.activities.SolicitudMudanzaActivity

/**
 * The activity must be the type its mode expects, or the cast in invoke throws ClassCastException.
 */
class PaymentMethodUiUpdater(
    private val activity: AppCompatActivity,
    private val mode: Int,  // 0 = programando, 1 = servicio_grua, 2 = solicitud, 3 = solicitud_mudanza
) : (String, Any?, Any?, Any?) -> Any? {

    /**
     * A null or non-String in p2, p3 or p4 makes these casts throw before any screen is changed.
     */
    override fun invoke(costCenter: String, p2: Any?, p3: Any?, p4: Any?): Any? {
        // p2 = metodo, p3 = icon label, p4 = empresaId
        val metodoBase    = p2 as String
        val displayMetodo = p3 as String
        val empresaId     = p4 as String

        // Any mode other than 0, 1 or 2 takes the last branch, so it needs a
        // SolicitudMudanzaActivity.
        when (mode) {
            // programando
            0 -> {
                val a = activity as ProgramandoActivity
                a.paymentMethod             = metodoBase
                a.tvPaymentLabel.text       = "$displayMetodo  $metodoBase"

                // Only exact names match here: "Nequi" gets a light purple background, while
                // "Nequi directo" falls to white.
                val bgColor = when (metodoBase) {
                    "Nequi"          -> "#F3E5F5".toColorInt()
                    "Daviplata"      -> "#FFEBEE".toColorInt()
                    "Bre-B"          -> "#E8F5E9".toColorInt()
                    "Tarjeta déb/créd" -> "#E3F2FD".toColorInt()
                    else             -> "#FFFFFF".toColorInt()
                }
                a.cardMetodoPago.setCardBackgroundColor(bgColor)

                // The stroke uses the same names as the background, with a darker tone of each
                // colour and light grey for the rest.
                val strokeColor = when (metodoBase) {
                    "Nequi"          -> "#CE93D8".toColorInt()
                    "Daviplata"      -> "#EF9A9A".toColorInt()
                    "Bre-B"          -> "#A5D6A7".toColorInt()
                    "Tarjeta déb/créd" -> "#90CAF9".toColorInt()
                    else             -> "#E0E0E0".toColorInt()
                }
                a.cardMetodoPago.setStrokeColor(strokeColor)
            }

            // servicio_grua
            1 -> {
                val a = activity as ServicioGruaActivity
                a.metodoPago = metodoBase
                a.empresaId     = empresaId
                a.centroCosto   = costCenter

                a.binding.content.paymentText.apply {
                    text = metodoBase
                    setTextColor(ContextCompat.getColor(a, R.color.app_color_blackdark))
                }

                // Both the plain and the "directo" forms map to the same icon, and any other
                // method gets none.
                val iconRes = when (metodoBase) {
                    "Nequi", "Nequi directo"         -> R.drawable.nequi
                    "Daviplata", "Daviplata directo" -> R.drawable.daviplata
                    "Bre-B"                          -> R.drawable.breb
                    else                             -> null
                }
                val fallback  = a.binding.content.fallbackText
                // The icon is found by id in the layout and may be null, so a missing view falls
                // back to text.
                val iconView  = a.binding.content.root.findViewById<ImageView>(R.id.payment_icon)
                if (iconRes != null && iconView != null) {
                    fallback.visibility = View.GONE
                    iconView.setImageResource(iconRes)
                    iconView.visibility = View.VISIBLE
                } else {
                    iconView?.visibility = View.GONE
                    // An empty label shows the 💳 emoji so the slot is never blank.
                    fallback.text       = if (displayMetodo.isNotEmpty()) displayMetodo else "💳"
                    fallback.visibility = View.VISIBLE
                }
            }

            // solicitud
            2 -> {
                val a = activity as SolicitudActivity
                a.paymentMethod = metodoBase
                a.notes         = empresaId
                a.couponCode    = costCenter
                // The screen's updatePaymentMethod does the rest of the display work after these
                // fields are set.
                a.updatePaymentMethod(metodoBase)
            }

            // solicitud_mudanza
            else -> {
                val a = activity as SolicitudMudanzaActivity
                a.paymentMethod       = metodoBase
                a.originAddress       = empresaId
                a.destinationAddress  = costCenter

                val tintDirecto       = ContextCompat.getColor(a, R.color.tint_directo_bg)
                val tintText          = ContextCompat.getColor(a, R.color.app_color_blackdark)

                a.binding.content.let { c ->
                    c.paymentText.apply {
                        // The suffix is removed in any case, so "Nequi directo" and "Nequi
                        // Directo" both show as "Nequi".
                        text = metodoBase.replace(" directo", "", ignoreCase = true)
                        setTextColor(tintText)
                    }
                    val iconRes = when (metodoBase) {
                        "Nequi", "Nequi directo"         -> R.drawable.nequi
                        "Daviplata", "Daviplata directo" -> R.drawable.daviplata
                        "Bre-B"                          -> R.drawable.breb
                        else                             -> null
                    }
                    // Here the icon comes from the binding, so no null check is made, unlike in
                    // the mode 1 branch.
                    if (iconRes != null) {
                        c.fallbackText.visibility = View.GONE
                        c.paymentIcon.setImageResource(iconRes)
                        c.paymentIcon.visibility  = View.VISIBLE
                    } else {
                        c.paymentIcon.visibility  = View.GONE
                        // As in mode 1, an empty label falls back to the 💳 emoji.
                        c.fallbackText.text       = if (displayMetodo.isNotEmpty()) displayMetodo else "💳"
                        c.fallbackText.visibility = View.VISIBLE
                    }
                }
            }
        }
        return Unit
    }
}
