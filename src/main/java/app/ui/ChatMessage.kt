/*
 * Holds one chat message, whether the user sent it, and an HH:mm time stamped from the clock when
 * the object is built.
 */
package app.ui

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChatMessage(
    val text: String, 
    val isUser: Boolean) {
    /**
     * Formatted in the default locale at construction, so two messages with the same text created
     * in different minutes are not equal.
     */
    val time: String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ChatMessage) {
            return false
        }
        if (text != other.text) {
            return false
        }
        if (isUser != other.isUser) {
            return false
        }
        if (time != other.time) {
            return false
        }
        return true
    }

    /**
     * Combines the same three fields as equals with the factor 31, so equal messages get equal
     * hashes.
     */
    override fun hashCode(): Int {
        val result = text.hashCode() * 31
        val result2 = (isUser.hashCode() + result) * 31
        return time.hashCode() + result2
    }

    override fun toString(): String {
        return "MensajeChat(texto=" + text + ", esUsuario=" + isUser + ", hora=" + time + ")"
    }
}
