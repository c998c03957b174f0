/*
 * Handles the chatbot sheet's buttons: mode 0 sends the typed text after trimming, and any other
 * mode dismisses the sheet.
 */
package app.ui

import android.view.View
import com.evbevel.auty.fragments.ChatbotBottomSheet

class ChatbotClickListener(val sheet: ChatbotBottomSheet, val mode: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // Enviar el mensaje escrito
                val text: String = sheet.etMensaje.text.toString().trim()
                // Empty or whitespace-only input is ignored, so nothing is sent.
                if (text.length > 0) sheet.sendMessage(text)
            }
            else -> {
                // Cerrar
                sheet.dismiss()
            }
        }
    }
}
