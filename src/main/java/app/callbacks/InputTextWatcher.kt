/*
 * One watcher class serves three screens, and `kind` picks both the cast applied to `target` and
 * the branch that runs. Kind 0 mirrors the card holder name, kind 1 drives the chat typing flag,
 * and kind 2 refilters drivers as text changes. If a `kind` doesn't match the activity passed as
 * `target`, the cast throws ClassCastException.
 */
package app.callbacks

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import com.evbevel.auty.activities.AgregarTarjetaActivity
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.activities.ProgramandoActivity
import java.util.Locale

/**
 * TextWatcher compartido por varias pantallas.
 * [kind] indica a qué vista pertenece [target].
 */
class InputTextWatcher(private val target: KeyEvent.Callback, private val kind: Int)
    :
    TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        when (kind) {

            0 -> {
                // The text is uppercased and trimmed, so input made only of spaces falls back to
                // the "NOMBRE APELLIDO" placeholder.
                val result = s.toString().uppercase(Locale.ROOT).trim()
                (target as AgregarTarjetaActivity).tvCardTitular.text = result.ifEmpty { "NOMBRE APELLIDO" }
            }

            1 -> {
                val chat = target as ChatActivity
                val text = s?.toString() ?: ""

                // Every non-empty change sets the user's typing flag and restarts a 2000 ms timer,
                // so `typingRunnable` runs only two seconds after the last keystroke.
                if (text.isNotEmpty()) {
                    // Escribiendo
                    chat.getTypingReference().child(chat.idUsuario).setValue(true)
                    // Removing the pending runnable first leaves at most one queued at a time.
                    chat.handler.removeCallbacks(chat.typingRunnable)
                    chat.handler.postDelayed(chat.typingRunnable, 2000) // 2 segundos para parar
                } else {
                    // Se borró todo el texto
                    chat.clearTyping()
                }
            }

        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // No kind does any work before a change.
        when(kind){
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {

            // Kinds 0 and 1 are handled in afterTextChanged instead.
            0, 1 -> { }

            2 -> {
                val programando = target as ProgramandoActivity
                // Filtering runs on every change, clearing included, but the dropdown only opens
                // while the text is not blank.
                programando.filterDrivers()
                if (s != null && !s.isBlank()) {
                    programando.spinnerDrivers.performClick()
                }
            }
        }
    }

}
