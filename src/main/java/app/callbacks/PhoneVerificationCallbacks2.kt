/*
 * Receives Firebase phone-verification events for the OTP screen. A sent code stores the
 * verification ID and resend token on the activity, and automatic verification signs in directly
 * with the credential. A failure clears the loading state, logs the exception and shows an error
 * tagged with its category.
 */
package app.callbacks

import app.helpers.AppHelper
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.evbevel.auty.activities.OtpVerificationActivity

class PhoneVerificationCallbacks2(private val activity: OtpVerificationActivity) : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
    override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
        activity.verificationId = verificationId
        activity.resendToken = token
        app.helpers.Messages.showSuccess("Código enviado ✓", activity)
    }

    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        activity.signIn(credential)
    }

    override fun onVerificationFailed(e: FirebaseException) {
        activity.setLoading(false)
        // Checks the most specific type first, because the invalid-credentials exception is itself
        // a FirebaseAuthException. For example, a wrong code shows "INVALID_CREDENTIAL: " followed
        // by its error code.
        val detail = when (e) {
            is FirebaseAuthInvalidCredentialsException -> "INVALID_CREDENTIAL: ${e.errorCode}"
            is FirebaseTooManyRequestsException -> "TOO_MANY_REQUESTS"
            is FirebaseAuthException -> "AUTH_ERROR: ${e.errorCode}"
            else -> e.javaClass.simpleName
        }
        AppHelper.logger.logError("OtpVerif", e)
        app.helpers.Messages.showError("No pudimos verificar el código [$detail]. Intenta de nuevo.", activity)
    }
}
