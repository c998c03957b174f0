/*
 * Shows and edits the profile of the client signed in with FirebaseAuth. onCreate binds the views
 * and the bottom navigation first. Then, only when a uid exists, it listens to the client's
 * document in Clients, reads up to 1000 of the client's Histories documents, and wires the rows
 * and buttons. Callback objects that receive this activity handle data from Firestore, the photo
 * picker and the edit dialogs, and they find the views and Firebase handles in public fields.
 * onDestroy removes the snapshot listener.
 */
package com.evbevel.auty.activities

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.ActivityEventListener
import app.callbacks.MultiCallbackDispatcher
import app.callbacks.ProfileActionTask
import app.callbacks.ProfileCallback
import app.callbacks.SuccessDispatcher
import app.handlers.SwitchCallback
import com.evbevel.auty.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.storage.FirebaseStorage

/**
 * The client's profile: header and info rows from Clients/{uid}, trip and reservation stats, name,
 * phone and photo edits, sign out and the account deletion request.
 */
class PerfilUsuarioActivity : AppCompatActivity() {

    companion object {
        // Read by the callbacks only to touch this class before they run.
        const val noValue = 0
    }

    @JvmField val auth: FirebaseAuth = FirebaseAuth.getInstance()
    @JvmField val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    @JvmField val storage: FirebaseStorage = FirebaseStorage.getInstance()
    /**
     * Empty when no user is signed in; onCreate then shows an error and sets up nothing that reads
     * Firestore.
     */
    @JvmField val uid: String = auth.currentUser?.uid ?: ""
    /**
     * Same value as uid, under a second name.
     */
    @JvmField val userId: String = uid

    /**
     * Each view field is assigned in onCreate before any Firestore listener or click handler is
     * set, so callbacks find the views ready.
     */
    lateinit var tvStatViajes: TextView
    lateinit var tvContViajes: TextView
    lateinit var tvStatReservas: TextView
    lateinit var tvContReservas: TextView
    lateinit var tvStatTotal: TextView
    lateinit var tvNombrePerfil: TextView
    lateinit var tvEmailPerfil: TextView
    lateinit var tvCalificacion: TextView
    lateinit var tvIniciales: TextView
    lateinit var tvNombreInfo: TextView
    lateinit var tvTelefonoInfo: TextView
    lateinit var tvCorreoInfo: TextView
    lateinit var tvMetodoPagoInfo: TextView
    lateinit var imgFotoPerfil: ImageView

    private var perfilListener: ListenerRegistration? = null
    /**
     * Registering in a property initializer happens before the activity starts, as the Activity
     * Result API requires. GetContent passes the picked Uri, or null when nothing is picked, to
     * MultiCallbackDispatcher kind 6.
     */
    private val photoPicker = registerForActivityResult(ActivityResultContracts.GetContent(), MultiCallbackDispatcher(this, 6)::onActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfil_usuario)

        tvStatViajes = findViewById(R.id.tvStatViajes)
        tvContViajes = findViewById(R.id.tvContViajes)
        tvStatReservas = findViewById(R.id.tvStatReservas)
        tvContReservas = findViewById(R.id.tvContReservas)
        tvStatTotal = findViewById(R.id.tvStatTotal)
        tvNombrePerfil = findViewById(R.id.tvNombrePerfil)
        tvEmailPerfil = findViewById(R.id.tvEmailPerfil)
        tvCalificacion = findViewById(R.id.tvCalificacion)
        tvIniciales = findViewById(R.id.tvIniciales)
        tvNombreInfo = findViewById(R.id.tvNombreInfo)
        tvTelefonoInfo = findViewById(R.id.tvTelefonoInfo)
        tvCorreoInfo = findViewById(R.id.tvCorreoInfo)
        tvMetodoPagoInfo = findViewById(R.id.tvMetodoPagoInfo)
        imgFotoPerfil = findViewById(R.id.imgFotoPerfil)

        findViewById<BottomNavigationView>(R.id.bottomNav).apply {
            // The current tab is selected before the listener is set, so this first selection does
            // not reach SwitchCallback.
            selectedItemId = R.id.nav_perfil
            setOnItemSelectedListener(SwitchCallback(4, this, this@PerfilUsuarioActivity))
        }

        // Without a uid the method stops here: the header stays unfilled and the rows and buttons
        // below get no click handlers.
        if (uid.isEmpty()) {
            app.helpers.Messages.showError("No se pudo identificar tu cuenta. Vuelve a iniciar sesión.", this)
            return
        }
        val cliente = firestore.collection("Clients").document(uid)
        // A live listener: each change to the client document reaches ActivityEventListener kind 5
        // until onDestroy removes it.
        perfilListener = cliente.addSnapshotListener(ActivityEventListener(this, 5))
        // A one-time read, not a live one: at most 1000 history documents of this client reach
        // ProfileCallback kind 0, so anything counted from them stops at 1000.
        firestore.collection("Histories").whereEqualTo("idClient", uid).limit(1000L).get()
            .addOnSuccessListener(SuccessDispatcher(9, ProfileCallback(this, 0)))

        findViewById<View>(R.id.rowNombre).setOnClickListener {
            // The placeholder "Sin nombre" is not offered for editing. With that header the field
            // opens empty; with "Ana" it opens as "Ana".
            showEditDialog("Nombre", tvNombrePerfil.text.toString().takeUnless { it == "Sin nombre" }.orEmpty(), InputType.TYPE_CLASS_TEXT, ProfileCallback(this, 2))
        }
        findViewById<View>(R.id.rowTelefono).setOnClickListener {
            // On each tap the phone row reads the client document again instead of using the shown
            // text, and passes the snapshot to ProfileCallback kind 3.
            cliente.get().addOnSuccessListener(SuccessDispatcher(12, ProfileCallback(this, 3)))
        }
        // The payment-method row opens the payment methods screen.
        findViewById<View>(R.id.rowMetodoPago).setOnClickListener { startActivity(android.content.Intent(this, MetodosPagoActivity::class.java)) }
        // The picker is limited to image types.
        findViewById<View>(R.id.btnCambiarFoto).setOnClickListener { photoPicker.launch("image/*") }
        // Signing out runs at once, with no confirmation, unlike the account deletion below.
        findViewById<View>(R.id.btnCerrarSesion).setOnClickListener { ProfileActionTask(this, 0).invoke() }
        findViewById<View>(R.id.btnEliminarCuenta).setOnClickListener {
            // Deletion runs only from the dialog's positive button; Cancelar just closes the
            // dialog.
            AlertDialog.Builder(this)
                .setTitle("Eliminar cuenta")
                .setMessage("Tu cuenta y tus datos se eliminarán en los próximos 30 días.")
                .setPositiveButton("Eliminar") { _, _ -> ProfileActionTask(this, 1).invoke() }
                .setNegativeButton("Cancelar", null)
                .show()
        }
    }

    /** Edits one profile value; a non-blank value that changed is handed to [onSave]. */
    fun showEditDialog(title: String, current: String, inputKind: Int, onSave: ProfileCallback) {
        val input = EditText(this).apply {
            // The caller chooses the keyboard, for example InputType.TYPE_CLASS_TEXT for the name.
            inputType = inputKind
            setText(current)
        }
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(input)
            .setPositiveButton("Guardar") { _, _ ->
                val nuevoValor = input.text.toString().trim()
                // The value is trimmed before the comparison. With current "Ana", typing " Ana "
                // or "   " saves nothing, while typing "Ana María" calls onSave with "Ana María".
                if (nuevoValor.isNotEmpty() && nuevoValor != current) onSave.invoke(nuevoValor)
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    override fun onDestroy() {
        // Removing the registration stops snapshot updates once the activity is gone.
        perfilListener?.remove()
        super.onDestroy()
    }
}
