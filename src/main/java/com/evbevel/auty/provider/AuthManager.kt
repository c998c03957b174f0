/*
 * Wraps FirebaseAuth state. In clearSession it removes the user's push token from Firestore and
 * from FCM before signing out. A counter that starts at 2 tracks the two cleanup tasks, and
 * signOutWhenLast decrements it; at zero it signs out and runs the caller's callback.
 */
package com.evbevel.auty.provider

import app.callbacks.DeferredAction
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.jvm.internal.Ref

class AuthManager {

    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    val isLoggedIn: Boolean
        get() = auth.currentUser != null

    /**
     * Returns an empty string, not null, when nobody is signed in.
     */
    val currentUserId: String
        get() = auth.currentUser?.uid.orEmpty()

    fun clearSession(callback: () -> Any?) {
        val idCliente = auth.currentUser?.uid
        // With no user there is no token to remove, so the callback runs at once and signOut is
        // never called.
        if (idCliente.isNullOrBlank()) {
            callback()
            return
        }

        val remaining = Ref.IntRef().also { it.element = 2 }
        val action = DeferredAction(remaining, this, callback, 2)

        try {
            // Wrapped so that a Crashlytics error cannot stop the cleanup below.
            FirebaseCrashlytics.getInstance().setUserId("")
        } catch (_: Throwable) {
        }

        FirebaseFirestore.getInstance()
            .collection("clientes_tokens")
            .document(idCliente)
            .delete()
            .addOnCompleteListener(CompletionListener(action, 0))

        FirebaseMessaging.getInstance().deleteToken()
            .addOnCompleteListener(CompletionListener(action, 1))
    }

    companion object {
        // Cierra la sesión cuando terminan las dos tareas de limpieza
        @JvmStatic
        fun signOutWhenLast(counter: Ref.IntRef, manager: AuthManager, callback: () -> Any?) {
            counter.element -= 1
            // Only the call that brings the counter from 1 to 0 signs out, so with two calls the
            // callback runs once, on the second.
            if (counter.element == 0) {
                try {
                    manager.auth.signOut()
                } catch (_: Exception) {
                }
                callback.invoke()
            }
        }
    }
}
