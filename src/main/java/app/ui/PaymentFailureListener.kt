package app.ui

import android.view.View
import app.callbacks.DialogActionClickListener
import com.evbevel.auty.R
import com.evbevel.auty.fragments.MetodoPagoBottomSheet
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.DocumentSnapshot

/**
 * The client's company (Empresas/{companyId}) read for the payment sheet: an active company adds
 * its option, whose tap lists the company's cost centres; the other options are bound as usual.
 */
class PaymentFailureListener(val sheet: MetodoPagoBottomSheet, val view: View, val companyId: String) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        // A sheet no longer attached to its activity gets no view changes, and the result is
        // dropped.
        if (!sheet.isAdded) return Unit
        val doc = result as DocumentSnapshot
        view.findViewById<MaterialCardView>(R.id.cardMetodoAutypp)?.apply {
            // A missing company document hides the option. A company without the activo field
            // counts as active; only an explicit false hides it.
            visibility = if (doc.exists() && doc.getBoolean("activo") != false) View.VISIBLE else View.GONE
            setOnClickListener(DialogActionClickListener(companyId, sheet))
        }
        sheet.bindClickListeners(view)
        return Unit
    }
}
