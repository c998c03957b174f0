/*
 * Runs a booking chat screen: it reads the booking id from the intent, streams that booking's
 * messages from Firebase Realtime Database into a list shared with a RecyclerView adapter, and
 * pushes new messages under the same path. onCreate builds the view binding, attaches the message
 * and typing listeners and a network callback, and fills the quick-reply chips. onStop detaches
 * the message listener, and onStart reattaches it after clearing the list. The conexion flag
 * follows connectivity and gates sending, and onDestroy removes the database listeners, the
 * network callback, pending handler work and this user's typing entry.
 */
package com.evbevel.auty.activities

import app.callbacks.ChatClickListener
import app.callbacks.ChatInsetsListener
import app.callbacks.ChatListener
import app.callbacks.ChatMessage
import app.callbacks.ChatRunnable
import app.callbacks.DialogActionClickListener
import app.callbacks.EditorActionHandler
import app.callbacks.DialogFailureListener2
import app.callbacks.InputTextWatcher
import app.callbacks.NetworkCallbackHolder
import app.callbacks.RideAdapter
import N2.ChatBinding
import android.animation.ObjectAnimator
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helpers.Messages
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.evbevel.auty.R

/**
 * Chat entre pasajero y conductor.
 *
 * Estructura Firebase:
 *   chats/{idBooking}/messages/{msgId}: { senderId, texto, timestamp, leido }
 *   chats/{idBooking}/typing/{senderId}
 */
class ChatActivity : AppCompatActivity() {
    lateinit var binding: ChatBinding
    lateinit var adapter: RideAdapter
    /**
     * The same list instance is handed to RideAdapter in onCreate, so clearing or changing it here
     * must be followed by an adapter notification.
     */
    val mensajes = ArrayList<ChatMessage>()
    /**
     * Returns the very same list as mensajes, not a copy.
     */
    val messages get() = mensajes
    /**
     * Read once when the activity is constructed; it is empty when no user is signed in, and
     * typing presence is then never attached.
     */
    val idUsuario: String = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
    /**
     * Set from the intent in onCreate; getTypingReference and the message paths read it, so they
     * are only meaningful after that assignment.
     */
    var idBooking = ""
    val handler: Handler = Handler(Looper.getMainLooper())
    val typingRunnable: ChatRunnable = ChatRunnable(this, 0)
    var childListener: ChildEventListener? = null
    var messagesQuery: Query? = null
    var typingListener: ChatListener? = null
    /**
     * Starts true and is overwritten in onCreate from the current network capabilities;
     * sendMessage refuses to send while it is false.
     */
    var conexion: Boolean = true
    var connectivityManager: ConnectivityManager? = null
    var networkCallback: NetworkCallbackHolder? = null
    var animator: ObjectAnimator? = null
    /**
     * True only between onStop and the next onStart, marking that the child listener was detached
     * and must be re-added.
     */
    private var mensajesDetenidos: Boolean = false

    /**
     * Each entry becomes one tappable chip in onCreate, in this order, and the chip's text is
     * passed to its click listener.
     */
    val quickReplies: List<String> = listOf(
        "Ya voy bajando",
        "Espérame 1 min",
        "¿Dónde estás?",
        "Estoy en la entrada",
        "Ok 👍",
        "Gracias 🙏"
    )

    /**
     * Cancels any pending typingRunnable post, then writes null to this user's typing node, which
     * deletes it in Realtime Database.
     */
    fun clearTyping() {
        handler.removeCallbacks(typingRunnable)
        getTypingReference().child(idUsuario).setValue(null)
    }

    /**
     * With idBooking set, the typing reference removed from here is the same path the listener was
     * attached to in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        messagesQuery?.let { query ->
            childListener?.let { listener -> query.removeEventListener(listener) }
        }
        messagesQuery = null
        typingListener?.let { listener -> getTypingReference().removeEventListener(listener as ValueEventListener) }
        typingListener = null
        clearTyping()
        // Passing null drops every callback and message still queued on this handler, including
        // runnables posted elsewhere in the activity.
        handler.removeCallbacksAndMessages(null)
        animator?.cancel()
        networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        networkCallback = null
    }

    override fun onStop() {
        super.onStop()
        // Dejar de recibir mensajes mientras la actividad no está visible
        messagesQuery?.let { query ->
            childListener?.let { listener -> query.removeEventListener(listener) }
        }
        mensajesDetenidos = true
    }

    /**
     * On the very first start the flag is still false, so nothing here runs before onCreate has
     * attached the listener itself.
     */
    override fun onStart() {
        super.onStart()
        // Reanudar la escucha de mensajes al volver a ser visible; la lista se recarga completa
        if (mensajesDetenidos) {
            mensajesDetenidos = false
            // A re-added ChildEventListener fires onChildAdded again for every existing message,
            // so the old entries are dropped first to avoid showing each one twice.
            mensajes.clear()
            adapter.notifyDataSetChanged()
            messagesQuery?.let { query ->
                childListener?.let { listener -> query.addChildEventListener(listener) }
            }
        }
    }

    /**
     * Builds a fresh reference on each call from the current idBooking.
     */
    fun getTypingReference(): DatabaseReference =
        FirebaseDatabase.getInstance().getReference("chats/$idBooking/typing")

    /**
     * Besides updating the flag, it shows the offline bar and dims and disables the send button
     * together, so the button state always matches conexion.
     */
    fun updateConnectionState(conectado: Boolean) {
        conexion = conectado
        binding.offlineBar.visibility = if (conectado) View.GONE else View.VISIBLE
        binding.sendButton.isEnabled = conectado
        binding.sendButton.alpha = if (conectado) 1f else 0.4f
    }

    fun sendMessage() {
        // Trimming means input such as "  hola " is sent as "hola", and whitespace-only input
        // becomes empty and is ignored.
        val texto = binding.messageInput.text.toString().trim()
        if (texto.isEmpty()) return
        if (!conexion) {
            Messages.showWarning("Sin conexion. Verifica tu red.", this)
            return
        }

        // Limpieza inmediata UI para que se sienta instantáneo para el usuario
        binding.messageInput.setText("")
        clearTyping()

        // push() creates a new child with a generated key, so every send adds a message instead of
        // overwriting one.
        val referenciaChat = FirebaseDatabase.getInstance()
            .getReference("chats/$idBooking/messages")
            .push()

        // Estructura del mensaje
        val messageData = mapOf(
            Pair("senderId", idUsuario),
            Pair("texto", texto),
            Pair("timestamp", System.currentTimeMillis()),
            Pair("leido", false)
        )

        // Only failure is handled; the text is passed to the failure listener, since the input
        // field was already cleared.
        referenciaChat.setValue(messageData).addOnFailureListener(DialogFailureListener2(0, this, texto))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Busca las vistas del layout; falla si falta alguna
        val view = layoutInflater.inflate(2131558429, null, false)
        // Holds the ID of the view being looked up, so when the run block returns null the
        // exception names the first missing view.
        var missingId = 0
        binding = run {
            missingId = 2131361889
            val bar = view.findViewById<View>(missingId) as LinearLayout? ?: return@run null
            missingId = 2131361937
            val back = view.findViewById<View>(missingId) as ImageView? ?: return@run null
            missingId = 2131361959
            val send = view.findViewById<View>(missingId) as FloatingActionButton? ?: return@run null
            missingId = 2131362212
            val input = view.findViewById<View>(missingId) as EditText? ?: return@run null
            missingId = 2131362263
            // This view, the scroll view and the last text view are only checked for presence;
            // they are not stored in the binding.
            view.findViewById<View>(missingId) as MaterialCardView? ?: return@run null
            missingId = 2131362320
            val content = view.findViewById<View>(missingId) as LinearLayout? ?: return@run null
            missingId = 2131362341
            val header = view.findViewById<View>(missingId) as LinearLayout? ?: return@run null
            missingId = 2131362352
            val inputRow = view.findViewById<View>(missingId) as LinearLayout? ?: return@run null
            missingId = 2131362541
            view.findViewById<View>(missingId) as HorizontalScrollView? ?: return@run null
            missingId = 2131362542
            val chips = view.findViewById<View>(missingId) as LinearLayout? ?: return@run null
            missingId = 2131362547
            val list = view.findViewById<View>(missingId) as RecyclerView? ?: return@run null
            missingId = 2131362748
            val title = view.findViewById<View>(missingId) as TextView? ?: return@run null
            missingId = 2131362874
            val status = view.findViewById<View>(missingId) as TextView? ?: return@run null
            missingId = 2131362875
            view.findViewById<View>(missingId) as TextView? ?: return@run null
            ChatBinding(0).apply {
                root = view as ConstraintLayout
                offlineBar = bar
                backButton = back
                sendButton = send
                messageInput = input
                contentLayout = content
                headerLayout = header
                inputLayout = inputRow
                chipsContainer = chips
                messageList = list
                titleText = title
                statusText = status
            }
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        setContentView(binding.root)

        // El teclado redimensiona la ventana
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Permitimos que el contenido se extienda bajo las barras del sistema.
        // El manejo manual de paddings evita que los mensajes queden ocultos.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // The content paddings are read before any insets are dispatched and handed to the insets
        // listener.
        val initContentLeft = binding.contentLayout.paddingLeft
        val initContentTop = binding.contentLayout.paddingTop
        val initContentRight = binding.contentLayout.paddingRight

        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ChatInsetsListener(this, initContentLeft, initContentTop, initContentRight))

        // Identificación del chat
        idBooking = intent.getStringExtra("idBooking") ?: run { finish(); return }
        val nombreOtro = intent.getStringExtra("nombreOtro") ?: "Conductor"

        binding.titleText.text = nombreOtro
        binding.backButton.setOnClickListener(ChatClickListener(this, 0))

        // Recycler de mensajes, anclado al final de la lista
        adapter = RideAdapter(mensajes, idUsuario)
        // stackFromEnd fills the list from the bottom, so a short conversation sits just above the
        // input row.
        binding.messageList.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.messageList.adapter = adapter

        // Escucha de mensajes ordenados por timestamp
        messagesQuery = FirebaseDatabase.getInstance()
            .getReference("chats/$idBooking/messages")
            .orderByChild("timestamp")
        // addChildEventListener returns the listener it was given, so childListener is the exact
        // object that onStop and onDestroy remove.
        childListener = messagesQuery!!.addChildEventListener(ChatListener(this, 0))

        binding.messageList.post(ChatRunnable(this, 1))
        binding.sendButton.setOnClickListener(ChatClickListener(this, 1))
        binding.messageInput.setOnEditorActionListener(EditorActionHandler(this, 0))
        binding.messageInput.addTextChangedListener(InputTextWatcher(this, 1))

        // Presencia typing del chat, solo con usuario e idBooking disponibles
        if (idUsuario.isNotEmpty() && idBooking.isNotEmpty()) {
            typingListener = ChatListener(this, 1)
            val query = getTypingReference()
            query.addValueEventListener(typingListener!!)
        }

        // Registra el listener de red y luego consulta el estado inicial
        connectivityManager = getSystemService(ConnectivityManager::class.java)
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // The callback is stored before registration so that onDestroy can unregister it.
        val callback = NetworkCallbackHolder(this, 0)
        networkCallback = callback
        connectivityManager?.registerNetworkCallback(request, callback)

        // Estado inicial de red
        val capacidadesIniciales = connectivityManager?.activeNetwork
        // When there is no active network, the capabilities come back null and the comparison with
        // true below yields false, so the screen starts offline.
        val capacidadesRed = connectivityManager?.getNetworkCapabilities(capacidadesIniciales)
        updateConnectionState(
            capacidadesRed?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        )

        // Chips de respuestas rápidas
        val chipHPad = (12 * resources.displayMetrics.density).toInt()
        val chipVPad = (7 * resources.displayMetrics.density).toInt()
        val chipMargin = (8 * resources.displayMetrics.density).toInt()
        val container = binding.chipsContainer
        quickReplies.forEach { text ->
            val chip = TextView(this).apply {
                this.text = text
                textSize = 13f
                setTextColor(ContextCompat.getColor(this@ChatActivity, R.color.text_secondary))
                background = ContextCompat.getDrawable(this@ChatActivity, R.drawable.bg_chip)
                setPadding(chipHPad, chipVPad, chipHPad, chipVPad)
                isClickable = true
                isFocusable = true
                setOnClickListener(DialogActionClickListener(0, this@ChatActivity, text))
            }
            container.addView(chip, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { marginEnd = chipMargin })
        }
    }

    companion object {
        const val INITIAL_STATE: Int = 0x00000000
    }
}
