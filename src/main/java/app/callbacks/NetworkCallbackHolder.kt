/*
 * Turns connectivity changes into UI work for the chat screen. In mode 0, gaining a network posts
 * ChatRunnable with mode 3 to the UI thread, and losing it posts ChatRunnable with mode 2. Other
 * modes do nothing when a network becomes available and defer to the base class on loss.
 */
package app.callbacks

import android.net.ConnectivityManager
import android.net.Network
import com.evbevel.auty.activities.ChatActivity

class NetworkCallbackHolder(private val owner: Any, private val mode: Int) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            when (mode) {
            0 -> {
                val activity = owner as ChatActivity
                activity.runOnUiThread(ChatRunnable(activity, 3))
            }
        }
            
        }
        override fun onLost(network: Network) {
            when (mode) {
            0 -> {
                val activity = owner as ChatActivity
                activity.runOnUiThread(ChatRunnable(activity, 2))
            }
            else -> super.onLost(network)
        }
        }
        /**
         * Every mode falls through to the base implementation.
         */
        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            when (mode) {
            else -> super.onBlockedStatusChanged(network, blocked)
        }
            
        }
}
