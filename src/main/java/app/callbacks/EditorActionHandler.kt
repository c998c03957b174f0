/*
 * Handles the keyboard action key for two chat screens. Mode 0 sends the ChatActivity message on
 * any action. Other modes react only to IME_ACTION_SEND: they send the trimmed text if it is not
 * empty, and they consume the event even when the text is blank.
 */
package app.callbacks

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.fragments.ChatbotBottomSheet

class EditorActionHandler(private val target: Any, private val mode: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean = when (mode) {
        0 -> { (target as ChatActivity).sendMessage(); true }
        else -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val sheet = target as ChatbotBottomSheet
                val text = sheet.etMensaje.text.toString().trim()
                if (text.isNotEmpty()) { sheet.sendMessage(text) }
                true
            } else false
        }
    }
}
