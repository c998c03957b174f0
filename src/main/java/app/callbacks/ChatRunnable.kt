/*
 * Runs one of four chat-screen UI actions on ChatActivity, chosen by the action code given at
 * construction.
 */
package app.callbacks

import android.view.View
import com.evbevel.auty.activities.ChatActivity

class ChatRunnable(private val activity: ChatActivity, private val action: Int) : Runnable {

    override fun run() {
        when (action) {
            0 -> activity.clearTyping()
            1 -> {
                // The typing container is shown only while no messages exist.
                if (activity.messages.isEmpty()) {
                    val b = activity.binding
                    b.typingContainer.visibility = View.VISIBLE
                }
            }
            // Code 2 sets the connection state to false, and any other code sets it to true.
            2 -> activity.updateConnectionState(false)
            else -> activity.updateConnectionState(true)
        }
    }
}
