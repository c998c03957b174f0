/*
 * Handles two Firestore results for the payment-method sheet, chosen by mode. Mode 0 takes a query
 * result, climbs from its first document to the document two levels up, and fetches the Empresas
 * document with that ID, passing the result to SuccessDispatcher2 with a PaymentFailureListener.
 * Any other mode reads the client's metodosPago map into the sheet's fields, shows them in the
 * sheet's text views, marks the selected option and binds the click listeners. Both modes return
 * Unit and skip all work once the sheet is no longer added.
 */
package app.ui

import android.view.View
import app.callbacks.SuccessDispatcher2
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.R
import com.evbevel.auty.fragments.MetodoPagoBottomSheet

class PaymentMethodCallback(val sheet: MetodoPagoBottomSheet, val view: View, val mode: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                val snapshots = p1 as com.google.firebase.firestore.QuerySnapshot
                if (sheet.isAdded && !snapshots.isEmpty) {
                    // The first parent is the collection, and its parent is the document that
                    // holds it; for a root collection this is null, so nothing is fetched.
                    val path = snapshots.documents[0].reference.parent.parent
                    if (path != null) {
                        val id = path.getId()
                        if (id != null) {
                            Firebase.firestore.collection("Empresas").document(id).get().addOnSuccessListener(
                                SuccessDispatcher2(
                                    PaymentFailureListener(sheet, view, id), 13
                                )
                            )
                        }
                    }
                }
               return Unit
            }
            else -> {
                val snapshot = p1 as com.google.firebase.firestore.DocumentSnapshot
                if (sheet.isAdded) {
                    val map = snapshot.get("metodosPago") as? Map<String, Any>
                    if (map != null) {
                        val value = map["predeterminado"] as? String
                        // A missing default becomes Efectivo, and missing numbers become empty
                        // strings, which the views below show as No vinculado.
                        sheet.selectedMethod = if (value != null) value else "Efectivo"
                        val map2 = map["nequi"] as? Map<String, Any>
                        val value2 = map2?.get("numero") as? String
                        sheet.pendingNote = if (value2 != null) value2 else ""
                        val map3 = map["daviplata"] as? Map<String, Any>
                        val hasDaviplataNumber = map3?.get("numero") is String
                        val map4 = map["breb"] as? Map<String, Any>
                        val value3 = map4?.get("numero") as? String
                        sheet.pendingDetail = if (value3 != null) value3 else ""
                        val list = map["tarjetas"] as? List<Map<String, Any>>
                        val defaultToken = map["tokenPredeterminado"] as? String
                        // The card that matches tokenPredeterminado by paymentSourceId or
                        // wompiToken wins, otherwise the first card is used; with no list, both
                        // card fields end up empty.
                        val value5 = list?.firstOrNull { it["paymentSourceId"] == defaultToken || it["wompiToken"] == defaultToken }
                        val m = value5 ?: list?.firstOrNull()
                        val value4 = m?.get("franquicia") as? String
                        sheet.pendingAmount = if (value4 != null) value4 else ""
                        val value6 = m?.get("ultimosDigitos") as? String
                        sheet.pendingReference = if (value6 != null) value6 else ""
                        // A stored Daviplata value is renamed to the Daviplata directo option
                        // before updateSelection sees it.
                        if (sheet.selectedMethod == "Daviplata") {
                            sheet.selectedMethod = "Daviplata directo"
                        }
                    }
                    // The views are filled even when there is no metodosPago map, using whatever
                    // the sheet fields already hold.
                    val str = sheet.pendingNote
                    val v = "No vinculado"
                    val textView: android.widget.TextView? = view.findViewById(R.id.textNumeroNequi)
                    textView?.let {
                        val s = if (str.length > 0) str else v
                        it.setText(s)
                    }
                    val textView2: android.widget.TextView? = view.findViewById(R.id.textNumeroDaviplata)
                    textView2?.let {
                        // The Daviplata line always shows No disponible aún, whatever number is
                        // stored.
                        it.setText("No disponible aún")
                    }
                    val str2 = sheet.pendingDetail
                    val textView3: android.widget.TextView? = view.findViewById(R.id.textLlaveBreb)
                    textView3?.let {
                        val s = if (str2.length > 0) str2 else v
                        it.setText(s)
                    }
                    val str3 = sheet.pendingAmount
                    val textView4: android.widget.TextView? = view.findViewById(R.id.textUltimosDigitos)
                    textView4?.let {
                        // Example: franquicia VISA and ultimosDigitos 4242 show as VISA ···· 4242;
                        // an empty franquicia shows No hay tarjeta guardada.
                        val s = if (str3.length > 0) str3 + " ···· " + sheet.pendingReference else "No hay tarjeta guardada"
                        it.setText(s)
                    }
                    MetodoPagoBottomSheet.updateSelection(view, sheet.selectedMethod)
                    view.findViewById<com.google.android.material.card.MaterialCardView?>(R.id.cardNoEpaycoDaviplata)?.visibility = View.GONE
                    view.findViewById<com.google.android.material.card.MaterialCardView?>(R.id.cardEpaycoConfig)?.visibility = View.GONE
                    sheet.bindClickListeners(view)
                }
                return Unit
            }
        }
    }
}
