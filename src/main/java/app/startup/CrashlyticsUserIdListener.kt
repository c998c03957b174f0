/*
 * Keeps the Crashlytics user id in step with Firebase Auth. On each auth change it sets the
 * signed-in uid, or an empty string when no one is signed in, and ignores any exception setUserId
 * throws.
 */
package app.startup

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evbevel.auty.AutyApplication

class CrashlyticsUserIdListener(
    application: AutyApplication,
    private val crashlytics: FirebaseCrashlytics
) : FirebaseAuth.AuthStateListener {
    override fun onAuthStateChanged(auth: FirebaseAuth) {
        val user = auth.currentUser?.uid ?: ""
        runCatching {
            crashlytics.setUserId(user)
        }
    }
}
