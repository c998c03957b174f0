/*
 * Runs the code step of phone sign-in for the number passed in the launching intent. onCreate
 * reads the extras, normalizes the number, wires the six digit fields and three buttons, then
 * calls sendCode, which starts Firebase phone verification and the resend countdown. verifyCode
 * joins the six fields and builds a credential for signIn once a full code and a verificationId
 * are both present. signIn switches the loading state on and hands the result to callback objects.
 * Every callback object created here receives this activity, and verificationId and resendToken
 * are public vars that nothing in this class assigns.
 */
package com.evbevel.auty.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.ActionHandler
import app.callbacks.ActivityCountdownTimer
import app.callbacks.OtpBackspaceListener
import app.callbacks.OtpFailureListener
import app.callbacks.OtpTextWatcher
import app.callbacks.OtpTokenCallback
import app.callbacks.OtpVerificationClickListener
import app.callbacks.PhoneVerificationCallbacks2
import app.callbacks.SuccessDispatcher
import com.evbevel.auty.databinding.ActivityOtpVerificationBinding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit

/**
 * Phone sign-in and phone verification: sends a code to [phoneNumber], takes the six digits, and
 * signs in with them; ActionHandler kind 7 then saves the client's phone (or, in "registro" mode,
 * the whole profile) and the device token before going to the map.
 */
class OtpVerificationActivity : AppCompatActivity() {

    /**
     * Keys of the intent extras that onCreate reads.
     */
    companion object {
        const val EXTRA_PHONE = "extra_phone"
        const val EXTRA_MODE = "extra_mode"
        const val EXTRA_USER_NAME = "extra_user_name"

        // Read by SuccessDispatcher only to touch this class before its callbacks run.
        const val noValue = 0
    }

    lateinit var binding: ActivityOtpVerificationBinding
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    @JvmField val auxLazy: Lazy<FirebaseFirestore> = lazy { FirebaseFirestore.getInstance() }

    var phoneNumber = ""
    var userName = ""
    var mode = ""
    var verificationId: String? = null
    var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    private var countdown: ActivityCountdownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtpVerificationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Stored numbers are the 10 national digits; sign-in needs the Colombian prefix.
        val phone = intent.getStringExtra(EXTRA_PHONE).orEmpty().trim()
        // Example: "3001234567" becomes "+573001234567", while "+573001234567" is kept as given;
        // phoneText then shows the prefixed value.
        phoneNumber = if (phone.startsWith("+")) phone else "+57$phone"
        userName = intent.getStringExtra(EXTRA_USER_NAME).orEmpty()
        mode = intent.getStringExtra(EXTRA_MODE).orEmpty()
        binding.phoneText.text = phoneNumber

        val digits = with(binding) { listOf(otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6) }
        // Each digit field gets a text watcher and a key listener built with its position and the
        // list of all six fields, in the same order that verifyCode reads the code.
        digits.forEachIndexed { index, field ->
            field.addTextChangedListener(OtpTextWatcher(index, digits, this))
            field.setOnKeyListener(OtpBackspaceListener(field, index, digits))
        }
        // One click listener class serves three buttons, told apart by its second argument: 0 on
        // verify, 1 on back and 2 on resend.
        binding.verifyButton.setOnClickListener(OtpVerificationClickListener(this, 0))
        binding.backButton.setOnClickListener(OtpVerificationClickListener(this, 1))
        binding.resendButton.setOnClickListener(OtpVerificationClickListener(this, 2))

        // The code is requested as soon as the screen is created, after all listeners are in
        // place.
        sendCode()
    }

    private fun sendCode() {
        // 60 seconds is the time limit passed to Firebase for this request; setActivity ties the
        // verification to this activity, and the callbacks receive it too.
        val options = PhoneAuthOptions.newBuilder(auth)
            .setPhoneNumber(phoneNumber)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(this)
            .setCallbacks(PhoneVerificationCallbacks2(this))
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
        // The countdown starts right after the request, so the resend link is disabled from the
        // first send.
        startResendCountdown()
    }

    fun startResendCountdown() {
        // Cancelling any earlier timer first keeps at most one countdown held by this activity
        // running.
        countdown?.cancel()
        // timerText is the same view as binding.resendButton, so this also makes the resend link
        // unclickable.
        binding.timerText.isClickable = false
        countdown = ActivityCountdownTimer(this).also { it.start() }
    }

    fun verifyCode() {
        val code = with(binding) {
            listOf(otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6).joinToString("") { it.text.toString() }
        }
        val id = verificationId
        // The length check comes first. With fields "1", "2", "", "4", "5", "6" the joined code is
        // "12456", which has five characters, so the user is asked for six digits even while
        // verificationId is still null.
        if (code.length != 6) {
            app.helpers.Messages.showWarning("Ingresa los 6 dígitos del código", this)
            return
        }
        // verificationId is null until it is assigned from outside this class, and no credential
        // can be built without it.
        if (id == null) {
            app.helpers.Messages.showWarning("Espera a que llegue el código", this)
            return
        }
        signInWithPhoneCredential(PhoneAuthProvider.getCredential(id, code))
    }

    /**
     * Same as signIn; both names lead to the one sign-in path.
     */
    fun signInWithPhoneCredential(credential: PhoneAuthCredential) = signIn(credential)

    fun signIn(credential: PhoneAuthCredential) {
        // Loading is turned on before the request, which disables the verify button so a second
        // tap cannot start another sign-in in the meantime.
        setLoading(true)
        auth.signInWithCredential(credential)
            .addOnSuccessListener(SuccessDispatcher(8, ActionHandler(this, 7)))
            .addOnFailureListener(OtpFailureListener(this, 2))
    }

    fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        binding.verifyButton.isEnabled = !loading
    }

    /**
     * Fetches this device's Firebase Cloud Messaging token and passes it, with the given uid, to
     * OtpTokenCallback; a failed fetch goes to OtpFailureListener kind 1.
     */
    fun registerDeviceToken(uid: String) {
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener(SuccessDispatcher(7, OtpTokenCallback(this, uid, 2)))
            .addOnFailureListener(OtpFailureListener(this, 1))
    }

    fun goToMap() {
        // NEW_TASK with CLEAR_TASK drops the activities below the map, so Back cannot return to
        // this screen; finish ends this activity as well.
        startActivity(Intent(this, MapaActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        finish()
    }

    override fun onDestroy() {
        // The countdown is cancelled before the activity goes, so the timer stops with the screen.
        countdown?.cancel()
        super.onDestroy()
    }
}
