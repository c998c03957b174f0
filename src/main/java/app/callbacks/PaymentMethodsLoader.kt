/*
 * Serves as a one-argument callback for MetodosPagoActivity whose role depends on kind. With kind
 * 0 the argument is the client DocumentSnapshot, and its metodosPago map fills in the selected
 * method, the wallet numbers with their card highlights and the saved card list. The activity then
 * refreshes its empty state and payment selection. Any other kind takes a TarjetaItem and asks for
 * confirmation before deleting it. Every path returns Unit.
 */
package app.callbacks

import android.graphics.Color
import android.widget.TextView
import app.helpers.AppHelper
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.DocumentSnapshot
import com.evbevel.auty.R
import com.evbevel.auty.activities.MetodosPagoActivity

class PaymentMethodsLoader(val activity: MetodosPagoActivity, val kind: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val snapshot = p1 as DocumentSnapshot
                // A missing document, or a metodosPago value that is absent or not a map, returns
                // early. The screen stays as it is and the refresh calls at the end are skipped.
                if (!snapshot.exists()) return Unit
                val methods = snapshot["metodosPago"] as? Map<*, *> ?: return Unit
                // A missing or non-string predeterminado falls back to "Efectivo". In the wallet
                // blocks below, a number is shown only when it is a non-empty string, and
                // Daviplata is passed false to highlightCard and then dimmed to 0.6 alpha with a
                // 1-unit grey stroke.
                activity.selectedMethod = methods["predeterminado"] as? String ?: "Efectivo"
                (methods["nequi"] as? Map<*, *>)?.get("numero")?.let { num ->
                    (num as? String)?.let { if (it.isNotEmpty()) { activity.findViewById<TextView>(R.id.tvNumeroNequi).text = it; activity.highlightCard(R.id.cardNequi, true) } }
                }
                (methods["daviplata"] as? Map<*, *>)?.get("numero")?.let { num ->
                    (num as? String)?.let { if (it.isNotEmpty()) { activity.findViewById<TextView>(R.id.tvNumeroDavi).text = it; activity.highlightCard(R.id.cardDaviplata, false); activity.findViewById<MaterialCardView?>(R.id.cardDaviplata)?.apply { alpha = 0.6f; setStrokeColor(Color.parseColor("#E0E0E0")); strokeWidth = 1 } } }
                }
                (methods["breb"] as? Map<*, *>)?.get("numero")?.let { num ->
                    (num as? String)?.let { if (it.isNotEmpty()) { activity.findViewById<TextView>(R.id.tvNumeroBreb).text = it; activity.highlightCard(R.id.cardBreb, true) } }
                }
                (methods["tarjetas"] as? List<*>)?.let { lista ->
                    lista.forEach { tarjetaData ->
                        val tarjeta = tarjetaData as Map<*, *>
                        // Every list entry must be a map or the cast throws. The id comes from
                        // paymentSourceId, else wompiToken, else "". Missing fields default to
                        // "····", "VISA" and "DÉBITO", and cards are appended to activity.cards.
                        activity.cards.add(
                            TarjetaItem(
                                paymentSourceId = tarjeta["paymentSourceId"] as? String ?: tarjeta["wompiToken"] as? String ?: "",
                                ultimosDigitos = tarjeta["ultimosDigitos"] as? String ?: "····",
                                franquicia = tarjeta["franquicia"] as? String ?: "VISA",
                                tipo = tarjeta["tipo"] as? String ?: "DÉBITO"
                            )
                        )
                    }
                }
                // The adapter is notified only when the card list is non-empty. The empty state
                // and selection are refreshed either way.
                if (activity.cards.isNotEmpty()) activity.tarjetasAdapter.notifyDataSetChanged()
                activity.updateEmptyState()
                activity.refreshPaymentSelection()
            }
            else -> {
                val p = p1 as TarjetaItem
                // deleteCard runs only from the confirm lambda, so choosing "Cancelar" keeps the
                // card.
                AppHelper.showConfirmDialog(activity, "🗑️", "#FEF2F2", "Eliminar tarjeta", "¿Deseas eliminar la tarjeta ${p.franquicia} ···· ${p.ultimosDigitos}? Esta acción no se puede deshacer.", "Sí, eliminar", "Cancelar", true) {
                    activity.deleteCard(p)
                }
            }
        }
        return Unit
    }
}
