/*
 * Lets the signed-in client choose a default payment method, link wallet accounts and manage saved
 * cards, all kept under the metodosPago map of their Clients document in Firestore. onCreate wires
 * the cards and the list, then loadCards reads the document, passes it to a PaymentMethodsLoader
 * and sets selectedMethod before repainting the outlines. Each write (saveDefaultMethod, the link
 * sheet's confirm button, deleteCard) changes the screen only in its success callback, so the UI
 * follows what Firestore accepted. selectedMethod and the cards list are state shared by
 * refreshPaymentSelection, showCardOptions and the adapter; a 1001 result from the add-card screen
 * clears the list and reloads it.
 */
package com.evbevel.auty.activities

import com.google.android.material.bottomsheet.BottomSheetDialog
import app.helpers.AppHelper
import app.callbacks.PaymentMethodClickListener
import app.callbacks.PaymentMethodsLoader
import app.callbacks.RideAdapter
import app.callbacks.TarjetaItem

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.helpers.Messages
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.R

class MetodosPagoActivity : AppCompatActivity() {

    @JvmField
    val clientUid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
    val db = Firebase.firestore
    /**
     * Same instance as db, exposed as a Java field.
     */
    @JvmField val firestore = db
    /**
     * Getter over clientUid, so it always returns the same value.
     */
    val userId get() = clientUid

    private lateinit var rvTarjetas: RecyclerView
    private lateinit var viewEmptyTarjetas: View
    lateinit var tarjetasAdapter: RideAdapter

    /**
     * Backing list shared with tarjetasAdapter and changed in place (remove, clear), so each
     * change must be followed by notifyDataSetChanged and updateEmptyState.
     */
    val cards = ArrayList<TarjetaItem>()

    @JvmField
    var selectedMethod = "Efectivo"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_metodos_pago)

        findViewById<View>(R.id.btnVolver).setOnClickListener { finish() }
        rvTarjetas = findViewById(R.id.rvTarjetas)
        viewEmptyTarjetas = findViewById(R.id.layoutEmptyCards)

        // A card row opens its options; deleting goes through the loader's confirm dialog.
        tarjetasAdapter = RideAdapter(this, cards, PaymentMethodsLoader(this, 1))
        rvTarjetas.layoutManager = LinearLayoutManager(this)
        rvTarjetas.adapter = tarjetasAdapter
        // Runs before any data arrives, so the empty-state view shows while the list is still
        // empty.
        updateEmptyState()

        findViewById<MaterialCardView>(R.id.cardEfectivo).setOnClickListener {
            saveDefaultMethod("Efectivo")
        }
        findViewById<MaterialCardView>(R.id.cardNequi).setOnClickListener {
            showLinkDialog(R.id.tvNequiStatus, "Nequi", "nequi")
        }
        findViewById<MaterialCardView>(R.id.cardDaviplata).setOnClickListener {
            showLinkDialog(R.id.tvDaviplataStatus, "Daviplata", "daviplata")
        }
        findViewById<MaterialCardView>(R.id.cardBreb).setOnClickListener {
            showLinkDialog(R.id.tvBrebStatus, "Bre-B", "breb")
        }
        // Opens the add-card screen for result 1001.
        findViewById<MaterialCardView>(R.id.btnNuevaTarjetaDetail).setOnClickListener(PaymentMethodClickListener(this, 5))

        // Must run after the adapter is set, because refreshPaymentSelection, reached from its
        // callback, calls tarjetasAdapter.
        loadCards()
    }

    fun refreshPaymentSelection() {
        val chip = findViewById<Chip>(R.id.chipPredeterminado)
        // The chip reflects only whether cash is the default: with Efectivo it shows the check
        // mark on solid blue; with Nequi it shows plain text on a light background.
        val isDefault = selectedMethod == "Efectivo"
        chip?.text = if (isDefault) "✓ Predeterminado" else "Predeterminado"
        chip?.chipBackgroundColor = ColorStateList.valueOf(Color.parseColor(if (isDefault) "#0A78F2" else "#E6F1FB"))
        chip?.setTextColor(Color.parseColor(if (isDefault) "#FFFFFF" else "#185FA5"))

        // This local map shadows the cards field, so only these three cards get their outline
        // redrawn here.
        val cards = mapOf(
            "Efectivo" to R.id.cardEfectivo,
            "Nequi" to R.id.cardNequi,
            "Bre-B" to R.id.cardBreb
        )
        cards.forEach { (method, resId) ->
            val card = findViewById<MaterialCardView>(resId) ?: return@forEach
            val isSelected = method == selectedMethod
            card.strokeColor = Color.parseColor(if (isSelected) "#0A78F2" else "#E8ECF0")
            card.strokeWidth = if (isSelected) 3 else 1
        }
        // Redraws every card row after the selection changes.
        tarjetasAdapter.notifyDataSetChanged()
    }

    /**
     * Removes the card's stored map from metodosPago.tarjetas; the list changes once the write
     * succeeds.
     */
    fun deleteCard(card: TarjetaItem) {
        // arrayRemove deletes only array elements equal to this whole map, with the same four keys
        // and values; if none match, Firestore changes nothing but still reports success.
        val stored = mapOf("paymentSourceId" to card.paymentSourceId, "ultimosDigitos" to card.ultimosDigitos, "franquicia" to card.franquicia, "tipo" to card.tipo)
        db.collection("Clients").document(clientUid)
            .update("metodosPago.tarjetas", FieldValue.arrayRemove(stored))
            .addOnSuccessListener { cards.remove(card); tarjetasAdapter.notifyDataSetChanged(); updateEmptyState() }
            .addOnFailureListener { Messages.showInfo("No se pudo eliminar la tarjeta.", this) }
    }

    fun updateEmptyState() {
        val empty = cards.isEmpty()
        // Exactly one of the empty view and the list is visible at a time.
        viewEmptyTarjetas.visibility = if (empty) View.VISIBLE else View.GONE
        rvTarjetas.visibility = if (empty) View.GONE else View.VISIBLE
    }

    /**
     * Fills in the cards, the default method and link status. A document without a metodosPago map
     * leaves the screen untouched.
     */
    private fun loadCards() {
        // A single read, not a listener, so changes made elsewhere appear only when
        // onActivityResult reloads.
        db.collection("Clients").document(clientUid).get()
            .addOnSuccessListener { doc ->
                // The loader lists the stored cards and wallet numbers.
                PaymentMethodsLoader(this, 0)(doc)
                @Suppress("UNCHECKED_CAST")
                val metodos = doc.get("metodosPago") as? Map<String, Any> ?: return@addOnSuccessListener

                // A missing or non-string predeterminado falls back to Efectivo.
                val predeterminado = metodos["predeterminado"] as? String ?: "Efectivo"
                selectedMethod = predeterminado
                refreshPaymentSelection()

                // Each wallet with a stored number switches its status label to "Vinculado".
                for (lastVinculado in listOf("nequi", "daviplata", "breb").filter { (metodos[it] as? Map<*, *>)?.get("numero") != null }) when (lastVinculado) {
                    "nequi" -> {
                        findViewById<TextView>(R.id.tvNequiStatus)?.text = "Vinculado"
                        highlightCard(R.id.cardNequi, predeterminado == "Nequi")
                    }
                    "daviplata" -> {
                        findViewById<TextView>(R.id.tvDaviplataStatus)?.text = "Vinculado"
                        highlightCard(R.id.cardDaviplata, predeterminado == "Daviplata")
                    }
                    "breb" -> {
                        findViewById<TextView>(R.id.tvBrebStatus)?.text = "Vinculado"
                        highlightCard(R.id.cardBreb, predeterminado == "Bre-B")
                    }
                }
            }
    }

    fun saveDefaultMethod(method: String, token: String = "") {
        // Daviplata is refused before any write, leaving selectedMethod unchanged; the call the
        // link sheet makes after storing a Daviplata account ends here too.
        if (method == "Daviplata") {
            Messages.showInfo("Daviplata automático no está disponible aún. Usa Daviplata directo.", this)
            return
        }

        val updates = mapOf(
            "metodosPago.predeterminado" to method
        ).toMutableMap<String, Any>()

        // Without a token only predeterminado is written, and any earlier tokenPredeterminado
        // stays as it was.
        if (token.isNotEmpty()) updates["metodosPago.tokenPredeterminado"] = token

        // Dotted keys update fields inside metodosPago without replacing the rest of the map;
        // update fails when the document does not exist, which shows the error message.
        db.collection("Clients").document(clientUid)
            .update(updates)
            .addOnSuccessListener {
                // State changes only after the write succeeds, so a failed save keeps the old
                // highlight.
                selectedMethod = method
                refreshPaymentSelection()
            }
            .addOnFailureListener {
                Messages.showInfo("No se pudo guardar el método de pago.", this)
            }
    }

    fun showLinkDialog(statusTextId: Int, appName: String, methodType: String) {
        // Inflated without a parent because the bottom sheet becomes its container.
        val dialogView = layoutInflater.inflate(R.layout.dialog_link_account, null)
        val tvPaymentMethodHeader = dialogView.findViewById<TextView>(R.id.tvPaymentMethodHeader)
        val tvPaymentMethodInstructions = dialogView.findViewById<TextView>(R.id.tvPaymentMethodInstructions)
        val etLinkPhone = dialogView.findViewById<EditText>(R.id.etLinkPhone)
        val etLinkId = dialogView.findViewById<EditText>(R.id.etLinkId)
        val layoutIdInput = dialogView.findViewById<View>(R.id.layoutIdInput)
        val tvIdLabel = dialogView.findViewById<View>(R.id.tvIdLabel)
        val btnLink = dialogView.findViewById<Button>(R.id.btnConfirmarVinculacion)

        tvPaymentMethodHeader?.text = "Vincular $appName"
        dialogView.findViewById<TextView>(R.id.dialogEmoji)?.text = when (methodType) {
            "nequi" -> ""
            "daviplata" -> ""
            "breb" -> ""
            else -> "💳"
        }
        tvPaymentMethodInstructions?.text = "Ingresa tu número de celular registrado en $appName"

        // Daviplata also needs an id number; it is prefilled asynchronously from the stored
        // Daviplata cedula, so it may arrive after the dialog opens.
        if (methodType == "daviplata") {
            layoutIdInput?.visibility = View.VISIBLE
            tvIdLabel?.visibility = View.VISIBLE
            db.collection("Clients").document(clientUid).get()
                .addOnSuccessListener { doc -> etLinkId?.setText(doc.getString("metodosPago.daviplata.cedula") ?: "") }
        }

        // Only status text of ten or more characters is copied into the phone field; the
        // nine-character Vinculado label set by this screen is not.
        val currentPhone = findViewById<TextView>(statusTextId).text.toString()
        if (currentPhone.length >= 10 && etLinkPhone != null) {
            etLinkPhone.setText(currentPhone)
        }

        val dialog = BottomSheetDialog(this)
        dialog.setContentView(dialogView)

        btnLink?.setOnClickListener {
            val phone = etLinkPhone?.text.toString().trim()
            val id = etLinkId?.text.toString().trim()
            // An empty phone does nothing and the sheet stays open; the id is not checked.
            if (phone.isNotEmpty()) {
                // The wallet is stored as metodosPago.<type>.numero (Daviplata also its cedula),
                // where the payment sheet and the trip charge read it.
                db.collection("Clients").document(clientUid).update(
                    "metodosPago.$methodType",
                    if (methodType == "daviplata") mapOf("numero" to phone, "cedula" to id) else mapOf("numero" to phone)
                ).addOnSuccessListener {
                    // The token joins type and values with colons, e.g. Nequi with phone
                    // 3000000000 gives nequi:3000000000.
                    if (methodType == "daviplata" && id.isNotEmpty()) {
                        saveDefaultMethod("Daviplata", "daviplata:$phone:$id")
                    } else {
                        saveDefaultMethod(appName, "$methodType:$phone")
                    }

                    // The labels change as soon as the account write succeeds, before the default
                    // save started just above has finished.
                    findViewById<android.widget.TextView>(statusTextId).text = "Vinculado"
                    // Any type other than nequi or daviplata maps to the Bre-B label.
                    val vincularTextId = when (methodType) {
                        "nequi" -> R.id.tvNequiVincular
                        "daviplata" -> R.id.tvDaviplataVincular
                        else -> R.id.tvBrebVincular
                    }
                    findViewById<android.widget.TextView>(vincularTextId)?.visibility = View.GONE
                    // The sheet closes only on success; after a failure it stays open for another
                    // try.
                    dialog.dismiss()
                }.addOnFailureListener {
                    Messages.showInfo("No se pudo vincular. Intenta de nuevo.", this)
                }
            }
        }
        dialog.show()
    }

    fun showCardOptions(method: String, methodType: String, statusTextId: Int, detail: String) {
        // Compares display names such as Nequi, the same form saved as predeterminado.
        val isSelected = selectedMethod == method

        // The current default offers only editing, so it cannot be chosen again.
        val options = if (isSelected) {
            listOf("✏️" to "Editar número")
        } else {
            listOf(
                "⭐" to "Usar como predeterminado",
                "✏️" to "Editar número"
            )
        }

        // The action is picked by the option's label rather than its index, because the index of
        // Editar número differs between the two lists.
        AppHelper.showOptionsSheet(
            context = this,
            title = "$method — $detail",
            options = options
        ) { index ->
            when (options[index].second) {
                "Usar como predeterminado" -> saveDefaultMethod(method)
                "Editar número" -> showLinkDialog(statusTextId, method, methodType)
            }
        }
    }

    fun highlightCard(cardId: Int, isPredeterminado: Boolean) {
        // A missing card view is ignored; a linked card is also set fully opaque.
        findViewById<MaterialCardView>(cardId)?.apply {
            alpha = 1f
            strokeColor = if (isPredeterminado) Color.parseColor("#0A78F2")
            else Color.parseColor("#E8ECF0")
            strokeWidth = if (isPredeterminado) 2 else 1
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes or a cancelled add-card screen leave the list as it is.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The list is emptied and redrawn first, so the reload starts from an empty list.
            cards.clear()
            tarjetasAdapter.notifyDataSetChanged()
            updateEmptyState()
            loadCards()
        }
    }

    companion object {
        /**
         * Static entry point that saves the method as default on the given instance, with no
         * token.
         */
        @JvmStatic
        fun selectDefaultMethod(activity: MetodosPagoActivity, method: String) = activity.saveDefaultMethod(method)
    }
}
