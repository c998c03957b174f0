package app.callbacks

import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.OtpVerificationActivity
import app.helpers.AppHelper

class OtpFailureListener(val activity: OtpVerificationActivity, val mode: Int) : OnFailureListener {
	override fun onFailure(e: Exception) {

			// Mode 1 ignores the error and still navigates. The other modes also turn off the
			// loading state.
			when (mode) {
				// Saving the profile failed
				0 -> {

        activity.setLoading(false)
        AppHelper.logger.logError("OtpVerification", e)
        app.helpers.Messages.showError("No pudimos guardar tu perfil. Intenta de nuevo.", activity)
    		}
				// Continue to the map even if this step failed
				1 -> {

        activity.goToMap()
    		}
				// Code verification failed
				else -> {

        activity.setLoading(false)
        app.helpers.Messages.showError("Código incorrecto. Verifica e intenta de nuevo.", activity)
        // Clear all OTP fields and refocus the first one
        activity.binding.apply {
            listOf(otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6)
                .forEach { it.text?.clear() }
            otpDigit1.requestFocus()
        }
    		}
		}
	}
}
