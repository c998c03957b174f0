/*
 * Screen for entering a payment card, with number, expiry, holder and CVC fields, a card preview
 * and a save button. onCreate binds every view and then attaches watcher and click objects from
 * app.callbacks, each of which gets this activity and an integer argument. Those objects can call
 * back into the public members here: the error text, the loading toggle and the Firestore,
 * Functions and CardProvider handles.
 */
package com.evbevel.auty.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.CardFormClickListener
import app.callbacks.CardInputWatcher
import app.callbacks.EmptyTextWatcher
import app.callbacks.InputTextWatcher
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.R
import com.evbevel.auty.provider.CardProvider

class AgregarTarjetaActivity : AppCompatActivity() {

    /**
     * Read once, when the activity is constructed; it is an empty string when no user is signed
     * in.
     */
    val userId: String = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
    val firestore: FirebaseFirestore = Firebase.firestore
    val db get() = firestore
    val functions: FirebaseFunctions = Firebase.functions
    val provider = CardProvider()

    /**
     * Assigned in onCreate only; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var etNumero: EditText
    lateinit var etFecha: EditText
    lateinit var etTitular: EditText
    lateinit var etCvc: EditText
    lateinit var btnGuardar: MaterialButton
    lateinit var tvError: TextView
    lateinit var viewLoading: View
    lateinit var tvExtraOne: TextView
    lateinit var tvExtraTwo: TextView
    lateinit var tvExtraThree: TextView
    lateinit var tvExtraFour: TextView
    // The card preview: number, holder, expiry and brand.
    val tvCardNumero get() = tvExtraOne
    val tvCardTitular get() = tvExtraTwo
    val tvCardFecha get() = tvExtraThree
    val tvCardLogo get() = tvExtraFour

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agregar_tarjeta)

        etNumero = findViewById(R.id.etNumero)
        etFecha = findViewById(R.id.etFechaExpiracion)
        etCvc = findViewById(R.id.etCvv)
        etTitular = findViewById(R.id.etTitular)
        btnGuardar = findViewById(R.id.btnGuardarTarjeta)
        tvError = findViewById(R.id.tvError)
        viewLoading = findViewById(R.id.viewLoading)
        tvExtraOne = findViewById(R.id.tvCardExtraOne)
        tvExtraTwo = findViewById(R.id.tvCardExtraTwo)
        tvExtraThree = findViewById(R.id.tvCardExtraThree)
        tvExtraFour = findViewById(R.id.tvCardExtraFour)

        findViewById<View>(R.id.btnVolverTarjetas).setOnClickListener { finish() }

        // The number and expiry fields share one watcher class and differ only in the integer
        // argument.
        etNumero.addTextChangedListener(CardInputWatcher(this, 0))
        etFecha.addTextChangedListener(CardInputWatcher(this, 1))
        etTitular.addTextChangedListener(InputTextWatcher(this, 0))
        etCvc.addTextChangedListener(EmptyTextWatcher())

        // Saving is handled entirely by this listener, which receives the activity so it can use
        // the fields and the loading and error methods.
        btnGuardar.setOnClickListener(CardFormClickListener(this, 1))
    }

    /**
     * Nothing here hides the error view again, so a shown message stays visible until other code
     * changes it.
     */
    fun mostrarError(mensaje: String) {
        tvError.visibility = View.VISIBLE
        tvError.text = mensaje
    }

    /**
     * English-named alias that forwards unchanged to mostrarError.
     */
    fun showError(message: String) = mostrarError(message)

    /** Ends the processing state: the overlay hides and the save button is enabled again. */
    fun showProcessingState() = setLoading(uiEnabled = false)

    /**
     * uiEnabled = true means "busy": for example, setLoading(uiEnabled = true) shows the overlay,
     * disables the button and labels it "Procesando..."; with false, the overlay is gone and the
     * button is enabled with the text "Guardar tarjeta".
     */
    fun setLoading(text: String = "Procesando...", uiEnabled: Boolean) {
        viewLoading.visibility = if (uiEnabled) View.VISIBLE else View.GONE
        btnGuardar.isEnabled = !uiEnabled
        btnGuardar.text = if (uiEnabled) text else "Guardar tarjeta"
    }

    companion object {
        const val initialFlag = 0

        /**
         * Static entry point for Java callers that forwards to the instance method.
         */
        @JvmStatic
        fun showProcessingState(activity: AgregarTarjetaActivity) = activity.showProcessingState()
    }
}
