/*
 * Listens to a chat's message children and to a node of per-user typing flags, and shows both on
 * ChatActivity. It shares the activity's messages list, adapter, binding and animator fields, so
 * it must run where those views can be touched. New messages are appended and scrolled to, read
 * flags are updated in place, and the typing indicator pulses while anyone else is typing. The
 * mode only matters on cancellation.
 */
package app.callbacks

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import app.helpers.AppHelper
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.evbevel.auty.activities.ChatActivity

class ChatListener(private val activity: ChatActivity, private val mode: Int) : ChildEventListener, ValueEventListener {

        override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                // Missing fields default to an empty string, 0 or false, so a malformed child
                // still builds a message.
                val senderId = snapshot.child("senderId").getValue(String::class.java) ?: ""
                val text = snapshot.child("texto").getValue(String::class.java) ?: ""
                val timestamp = snapshot.child("timestamp").getValue(Long::class.java) ?: 0L
                val leido = snapshot.child("leido").getValue(Boolean::class.java) ?: false
                val key = snapshot.key ?: ""
                val msg = ChatMessage(senderId, text, timestamp, leido, key)

                // A message with empty text is neither shown nor marked read.
                if (text.isNotEmpty()) {
                    // Incoming unread message: mark it as read and play the notification sound
                    if (senderId != activity.idUsuario && !leido) {
                        // The write goes to this message's own node, so a listener on the chat
                        // sees it come back as a change, and onChildChanged then refreshes the
                        // read flag.
                        snapshot.ref.child("leido").setValue(true)
                        // A failure to play the sound is swallowed, so the message is still added.
                        try {
                            val n = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION)
                            android.media.RingtoneManager.getRingtone(activity.applicationContext, n)?.play()
                        } catch (e: Exception) {}
                    }

                    // The message is appended and its last index is notified: with 4 messages
                    // already, the new one lands at index 4 and the list scrolls there.
                    activity.messages.add(msg)
                    activity.adapter.notifyItemInserted(activity.messages.size - 1)
                    activity.binding.recyclerView.smoothScrollToPosition(activity.messages.size - 1)
                    activity.binding.emptyState.visibility = android.view.View.GONE
                }
            

        }

        override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                // Only the read flag is refreshed; a change with no key, no leido value or a key
                // not in the list is ignored.
                val key = snapshot.key ?: return
                val leido = snapshot.child("leido").getValue(Boolean::class.java) ?: return
                val idx = activity.messages.indexOfFirst { it.key == key }
                if (idx != -1) {
                    val old = activity.messages[idx]
                    // The message is rebuilt with the new flag and its other fields kept.
                    activity.messages[idx] = ChatMessage(old.senderId, old.text, old.timestamp, leido, old.key)
                    activity.adapter.notifyItemChanged(idx)
                }
            

        }

        /**
         * Removals and moves are not reflected in the list.
         */
        override fun onChildRemoved(snapshot: DataSnapshot) {}

        override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

        override fun onDataChange(snapshot: DataSnapshot) {
                // Shows the typing indicator while any other participant is flagged as typing
                val hasUnread = snapshot.children.any { child ->
                    child.key != activity.idUsuario && (child.getValue(Boolean::class.java) ?: false)
                }
                // hasUnread is true when a child other than the current user holds true.
                if (hasUnread) {
                    activity.binding.typingIndicator.visibility = android.view.View.VISIBLE
                    // A new pulse starts only when none is running, so repeated updates do not
                    // stack animators.
                    if (activity.animator?.isRunning != true) {
                        // The typing text fades between 0.2 and 1 alpha over 600 ms, reversing,
                        // and repeats until it is cancelled in the else branch.
                        val a = ObjectAnimator.ofFloat(activity.binding.typingText, "alpha", 0.2f, 1f)
                        a.duration = 600; a.repeatCount = ValueAnimator.INFINITE
                        a.repeatMode = ValueAnimator.REVERSE; a.start()
                        activity.animator = a
                    }
                } else {
                    activity.binding.typingIndicator.visibility = android.view.View.GONE
                    // The animator is cleared so the next typing event starts a fresh one.
                    activity.animator?.cancel(); activity.animator = null
                }
            

        }

        override fun onCancelled(error: DatabaseError) {
                when (mode) {
            // Mode 0 logs the error and shows a connection message; other modes ignore
            // cancellation.
            0 -> { AppHelper.logger.logError("CHAT", error.toException()); app.helpers.Messages.showError("Error de conexion. Comprueba tu red.", activity) }
            else -> {}
        }
            

        }
}
