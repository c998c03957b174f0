package app.callbacks

import android.net.ConnectivityManager
import android.net.Network
import com.evbevel.auty.activities.ChatActivity
import b3.TrackingHolder
import c3.DelayedTask
import j1.MainExecutor

class NetworkCallbackHolder(private val owner: Any, private val mode: Int) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            when (mode) {
            0 -> {
                val activity = owner as ChatActivity
                activity.runOnUiThread(ChatRunnable(activity, 3))
            }
            1 -> (owner as TrackingHolder).listener.onNetworkAvailable()
            else -> {
                val callback = this
                MainExecutor.mainHandler().post(DelayedTask(callback, true, 3))
            }
        }
            
        }
        override fun onLost(network: Network) {
            when (mode) {
            0 -> {
                val activity = owner as ChatActivity
                activity.runOnUiThread(ChatRunnable(activity, 2))
            }
            2 -> {
                val callback = this
                MainExecutor.mainHandler().post(DelayedTask(callback, false, 3))
            }
            else -> super.onLost(network)
        }
        }
        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            when (mode) {
            1 -> { if (!blocked) (owner as TrackingHolder).listener.onNetworkAvailable() }
            else -> super.onBlockedStatusChanged(network, blocked)
        }
            
        }
}
