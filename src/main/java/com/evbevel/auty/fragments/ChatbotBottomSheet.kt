/*
 * Runs a chat with a Firebase callable function inside an expanded bottom sheet. Each send appends
 * the user's message to the list shown by MessageAdapter, strips non-ASCII characters for the
 * request, adds the turn to history and sends the whole history along with it. The reply, or an
 * error text, is then appended as a bot message. While a request is out, setTyping shows an
 * animated dots indicator and disables send, and the dot loop is stopped when the answer arrives
 * or the view is destroyed. Suggestion cards send fixed questions, and a greeting is added once
 * the view is ready.
 */
package com.evbevel.auty.fragments

import app.callbacks.MessageAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ChatMessage
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.R

class ChatbotBottomSheet : BottomSheetDialogFragment() {

    private var _dotCount = 0

    private lateinit var rvMensajes: RecyclerView
    lateinit var etMensaje: EditText
    private lateinit var btnEnviar: MaterialCardView
    private lateinit var btnCerrar: MaterialCardView
    private lateinit var layoutEscribiendo: LinearLayout
    private lateinit var statusText: TextView
    private lateinit var adapter: MessageAdapter

    /**
     * Backs the adapter. Every add is followed by notifyItemInserted at the new last index.
     */
    private val messages = ArrayList<ChatMessage>()
    /**
     * Each entry is a role/content map. Only successful replies add an assistant turn, so a failed
     * call leaves a user turn without an answer.
     */
    val history  = arrayListOf<Map<String, String>>()
    private val functions = Firebase.functions("us-central1")
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val handler = Handler(Looper.getMainLooper())


    fun addBotMessage(text: String) {
        messages.add(ChatMessage(text, isUser = false))
        adapter.notifyItemInserted(messages.size - 1)
        scrollToBottom()
    }

    fun sendMessage(text: String) {
        // A signed-out user gets a warning, and nothing is added or sent.
        if (auth.currentUser == null) {
            app.helpers.Messages.showWarning("Inicia sesion para usar Autyco", requireActivity())
            return
        }

        messages.add(ChatMessage(text, isUser = true))
        adapter.notifyItemInserted(messages.size - 1)
        scrollToBottom()
        etMensaje.setText("")

        setTyping(true)
        // The bubble shows the text as typed, but the request and history get it without non-ASCII
        // characters; for example, "Dónde" becomes "Dnde".
        val cleanText = text.stripNonAscii()

        history.add(mapOf("role" to "user", "content" to cleanText))

        // toList() sends a copy of history, which already includes the turn just added.
        val data = hashMapOf(
            "mensaje" to cleanText,
            "historial" to history.toList()
        )

        functions.getHttpsCallable("chatbotAutypp")
            .call(data)
            .addOnSuccessListener { result ->
                val raw = (result.data as? Map<*, *>)?.get("respuesta") as? String ?: "Algo salio mal. Intenta de nuevo"

                // The reply may itself be JSON: '{"respuesta":"Hola"}' shows "Hola". For plain
                // text, parsing or asJsonObject throws, and the raw text is shown instead.
                val clean = try {
                    com.google.gson.JsonParser.parseString(raw).asJsonObject["respuesta"]?.asString ?: raw
                } catch (_: Exception) {
                    raw
                }

                // History stores the raw reply, not the unwrapped text shown in the bubble.
                history.add(mapOf("role" to "assistant", "content" to raw))
                setTyping(false)
                addBotMessage(clean)
            }
            .addOnFailureListener { e ->
                val msg = when {
                    // The error text is matched by substring, in this order. Anything else gets
                    // the generic message.
                    e.message?.contains("limite diario") == true -> "Alcanzaste el limite de mensajes de hoy. Vuelve manana"
                    e.message?.contains("autenticado") == true   -> "Inicia sesion para usar el asistente"
                    else -> "No pude responder en este momento. Intenta de nuevo"
                }
                setTyping(false)
                addBotMessage(msg)
            }
    }

    // Quita los caracteres fuera del rango ASCII

    fun setTyping(typing: Boolean) {
        // Replies can arrive after the sheet is gone. While the fragment isn't added, the
        // indicator and button are left alone.
        if (!isAdded) return
        if (typing) {
            layoutEscribiendo.visibility = View.VISIBLE
            btnEnviar.isEnabled = false
            btnEnviar.alpha = 0.5f
            // Starts the dot loop. removeCallbacks below cancels every pending run of it.
            handler.post(dotsAnimator)
        } else {
            layoutEscribiendo.visibility = View.GONE
            btnEnviar.isEnabled = true
            btnEnviar.alpha = 1f
            handler.removeCallbacks(dotsAnimator)
        }
        scrollToBottom()
    }

    // Anima los puntos mientras el asistente responde
    private val dotsAnimator = object : Runnable {
        override fun run() {
            // _dotCount is never reset, and the modulo cycles the frames: counts 0, 1, 2 and 3
            // give ".  ", "..", "..." and ".  ", one frame every 400 ms.
            statusText.text = loadingDots[_dotCount % loadingDots.size]
            _dotCount++
            handler.postDelayed(this, 400)
        }
    }

    private val loadingDots = arrayOf(".  ", ".. ", "...")

    private fun scrollToBottom() {
        if (messages.isNotEmpty()) {
            // Posting delays the scroll until the list has laid out the inserted item.
            rvMensajes.post { rvMensajes.smoothScrollToPosition(messages.size - 1) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_chatbot, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the dot loop so it doesn't keep re-posting after the views are gone.
        handler.removeCallbacks(dotsAnimator)
    }

    override fun onStart() {
        super.onStart()
        val behavior = (dialog as? BottomSheetDialog)?.behavior
        // Peek height is 90% of the screen height, so a 2000 px screen gives 1800 px, and the
        // sheet opens fully expanded.
        behavior?.peekHeight = (resources.displayMetrics.heightPixels * 0.9).toInt()
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvMensajes        = view.findViewById(R.id.messagesView)
        etMensaje         = view.findViewById(R.id.messageInput)
        btnEnviar         = view.findViewById(R.id.sendButton)
        btnCerrar         = view.findViewById(R.id.closeButton)
        layoutEscribiendo = view.findViewById(R.id.typingLayout)
        statusText        = view.findViewById(R.id.statusText)

        adapter = MessageAdapter(messages)
        rvMensajes.layoutManager = LinearLayoutManager(requireContext()).apply {
            // stackFromEnd keeps a short conversation anchored at the bottom of the list.
            stackFromEnd = true
        }
        rvMensajes.adapter = adapter

        // Cards are matched to suggestions by index, so the layout ids must follow the list order.
        // A card missing from the layout is skipped.
        listOf<MaterialCardView?>(
            view.findViewById(R.id.opt1),
            view.findViewById(R.id.opt2),
            view.findViewById(R.id.opt3),
            view.findViewById(R.id.opt4)
        ).forEachIndexed { idx, card ->
            card?.setOnClickListener {
                sendMessage(suggestions[idx])
            }
        }

        btnEnviar.setOnClickListener {
            val text = etMensaje.text.toString().trim()
            // Blank or whitespace-only input is ignored, and the keyboard send action below
            // follows the same rule.
            if (text.isNotEmpty()) sendMessage(text)
        }

        btnCerrar.setOnClickListener { dismiss() }

        etMensaje.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val text = etMensaje.text.toString().trim()
                if (text.isNotEmpty()) sendMessage(text)
                // Returning true consumes the send action even when the text is blank.
                true
            } else false
        }

        // Greets the user by the first word of the display name, or by "viajero" when there is no
        // user or no name. An empty display name gives an empty word rather than the fallback.
        val nombre = auth.currentUser?.displayName?.split(" ")?.first() ?: "viajero"
        addBotMessage("Hola $nombre! Soy Autyco, tu asistente de Autypp. Te puedo ayudar con tu viaje, tarifas, pagos y mas. En que te ayudo?")
    }

    companion object {
        /** History entries keep only ASCII characters, like the user's turns. */
        @JvmStatic
        fun toHistoryContent(text: String) = text.stripNonAscii()

        /**
         * Removes every character above code point 0x7F, including accented letters and emoji.
         */
        private fun String.stripNonAscii(): String = Regex("[^\\x00-\\x7F]").replace(this, "")

        @JvmField
        val suggestions = listOf(
            "Donde esta mi conductor?",
            "Como se calcula la tarifa?",
            "Quiero cancelar mi viaje",
            "Que metodos de pago aceptan?"
        )
    }
}
