/*
 * One listener class serves three controls of the OTP screen, chosen by action: 0 verifies the
 * entered code, 1 goes back, and any other value requests a new SMS. A resend reuses the
 * activity's phone number and stored resend token and routes the result through
 * PhoneVerificationCallbacks, which saves the new token for the next resend.
 */
package app.callbacks

import android.view.View
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.evbevel.auty.activities.OtpVerificationActivity
import java.util.concurrent.TimeUnit

class OtpVerificationClickListener(
    private val activity: OtpVerificationActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                activity.verifyCode()
            }
            1 -> {
                activity.onBackPressedDispatcher.onBackPressed()
            }
            else -> {
                // A resend needs a token left by an earlier onCodeSent, and the resend button must
                // currently be clickable; otherwise the tap does nothing.
                if (activity.resendToken != null && activity.binding.resendButton.isClickable) {
                    val phone = activity.phoneNumber
                    activity.resendToken?.let { token ->
                        val options = PhoneAuthOptions.newBuilder(activity.auth)
                            .setPhoneNumber(phone)
                            .setTimeout(60L, TimeUnit.SECONDS)
                            .setActivity(activity)
                            .setCallbacks(PhoneVerificationCallbacks(activity))
                            .setForceResendingToken(token)
                            .build()
                        PhoneAuthProvider.verifyPhoneNumber(options)
                    }
                }
            }
        }
    }
}
