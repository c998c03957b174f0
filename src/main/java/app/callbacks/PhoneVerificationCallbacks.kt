/*
 * Receives Firebase phone-auth results for the OTP screen and writes them back into
 * OtpVerificationActivity. Automatic verification signs in at once, a failure is logged and shown
 * with a short code, and a sent code replaces the stored verification id and resend token before
 * the countdown restarts.
 */
package app.callbacks

import app.helpers.AppHelper
import app.helpers.Messages
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.evbevel.auty.activities.OtpVerificationActivity

class PhoneVerificationCallbacks(
    private val activity: OtpVerificationActivity
) : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        activity.signInWithPhoneCredential(credential)
    }

    override fun onVerificationFailed(e: FirebaseException) {
        // FirebaseAuthInvalidCredentialsException is a subclass of FirebaseAuthException, so it
        // has to be matched first to keep its own label; anything not matched falls back to its
        // class name.
        val code = when (e) {
            is FirebaseAuthInvalidCredentialsException -> "INVALID_CREDENTIAL: ${e.errorCode}"
            is FirebaseTooManyRequestsException -> "TOO_MANY_REQUESTS"
            is FirebaseAuthException -> "AUTH_ERROR: ${e.errorCode}"
            else -> e.javaClass.simpleName
        }
        AppHelper.logger.logError("OtpVerif", e)
        Messages.showError("No pudimos reenviar el código [$code]. Intenta más tarde.", activity)
    }

    override fun onCodeSent(verId: String, token: PhoneAuthProvider.ForceResendingToken) {
        // Both values are replaced so later verification and resend calls read this code's id and
        // token, not those of the earlier code.
        activity.verificationId = verId
        activity.resendToken = token
        activity.startResendCountdown()
        Messages.showSuccess("Código reenviado ✓", activity)
    }
}
