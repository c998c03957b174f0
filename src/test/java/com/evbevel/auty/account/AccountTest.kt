/*
 * Drives the account screens under Robolectric: registration, e-mail verification, login, the
 * phone code, and the profile's edit, sign-out and deletion. Each test starts from TestApp.reset,
 * so no account, document or session carries over between tests. Screens are filled through their
 * bindings, and results are read from three places: the latest toast, the next started intent, and
 * Firestore documents fetched with doc.
 */
package com.evbevel.auty.account

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.LegalActivity
import com.evbevel.auty.activities.LogueoActivity
import com.evbevel.auty.activities.MainActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.OtpVerificationActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import com.evbevel.auty.R
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.evbevel.auty.activities.RegistroActivity
import com.evbevel.auty.activities.VerificarCorreoActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        /**
         * The handler is installed once before any test, so it is already in place when the
         * application starts, not only from the first reset.
         */
        @BeforeClass @JvmStatic fun handler() = TestApp.printBackgroundFailures()
    }

    /**
     * Looked up on every access, so each use sees the current signed-in user after sign-ins and
     * sign-outs.
     */
    private val auth get() = FirebaseAuth.getInstance()
    /**
     * The random UUID makes each address new, so accounts from earlier calls never collide; for
     * example, the taken address below differs from every email() in the rows.
     */
    private fun email() = "cuenta-${UUID.randomUUID()}@correo.co"

    @Before fun setUp() = TestApp.reset()

    /**
     * Fills all four fields and the terms box, then clicks; the single idle lets posted work run
     * before the caller asserts.
     */
    private fun register(name: String, phone: String, email: String, pass: String, terms: Boolean): RegistroActivity =
        TestApp.start(RegistroActivity::class.java).also {
            it.binding.nameInput.setText(name); it.binding.phoneInput.setText(phone)
            it.binding.emailInput.setText(email); it.binding.passwordInput.setText(pass)
            it.binding.termsCheck.isChecked = terms
            it.binding.registerButton.performClick()
            TestApp.idle()
        }

    @Test
    fun registrationCreatesTheAccountAndTheClientOnceTheEmailIsVerified() {
        val email = email()
        val screen = register("Ana Ruiz", "3001234567", email, "secreto1", true)
        // The double bang fails the test at once when registration started no screen.
        val next = TestApp.nextStarted(screen)!!
        assertEquals(VerificarCorreoActivity::class.java.name, next.component?.className)
        assertEquals(email, next.getStringExtra("correo"))
        assertEquals(email, auth.currentUser?.email)
        val user = auth.currentUser!!
        // Verifies the address the same way TestApp.signIn does: it sends the code and applies the
        // last one sent to that address.
        user.sendEmailVerification(); auth.applyActionCode(auth.getLastCodeSentTo(email)!!)
        val verification = TestApp.start(VerificarCorreoActivity::class.java, next)
        verification.binding.continueButton.performClick(); TestApp.idle()
        assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(verification)?.component?.className)
        val client = doc("Clients", user.uid)
        assertEquals("Ana Ruiz", client.getString("nombre_completo"))
        // The ten digits typed are stored with the country prefix: 3001234567 becomes
        // +573001234567.
        assertEquals("+573001234567", client.getString("telefono"))
    }

    @Test
    fun registrationRejectsEachBadFieldAndATakenEmail() {
        val taken = email()
        // The account is created and then signed out, so registration meets an existing e-mail
        // with no session open.
        TestApp.signIn(taken); auth.signOut()
        // Each row holds name, phone, e-mail, password, terms and the expected toast, and differs
        // from a valid form in one field; the phone row keeps ten digits but starts with 2.
        listOf(
            arrayOf<Any>("", "3001234567", email(), "secreto1", true, "Ingresa tu nombre completo"),
            arrayOf<Any>("Ana", "2001234567", email(), "secreto1", true, "Ingresa un celular válido de 10 dígitos (ej: 3001234567)"),
            arrayOf<Any>("Ana", "3001234567", "ana@", "secreto1", true, "Correo inválido"),
            arrayOf<Any>("Ana", "3001234567", email(), "12345", true, "Contraseña mínima de 6 caracteres"),
            arrayOf<Any>("Ana", "3001234567", email(), "secreto1", false, "Debes aceptar los Términos y la Política de Datos."),
            arrayOf<Any>("Ana", "3001234567", taken, "secreto1", true, "Ya existe una cuenta con este correo"),
        ).forEach { row ->
            val screen = register(row[0] as String, row[1] as String, row[2] as String, row[3] as String, row[4] as Boolean)
            // The toast must match exactly, and a rejected form must start no screen.
            assertEquals(row[5], ShadowToast.getTextOfLatestToast())
            assertEquals(null, TestApp.nextStarted(screen))
        }
    }

    @Test
    fun termsLinksOpenTheLegalScreenWithTheirTitles() {
        val screen = TestApp.start(RegistroActivity::class.java)
        // The cast fails unless termsText holds spans, which the links need.
        val text = screen.binding.termsText.text as Spanned
        // Clicks each ClickableSpan in turn; each click must start LegalActivity, and its
        // extra_title is collected.
        val titles = text.getSpans(0, text.length, ClickableSpan::class.java).map {
            it.onClick(screen.binding.termsText)
            TestApp.nextStarted(screen)!!.also { i -> assertEquals(LegalActivity::class.java.name, i.component?.className) }
                .getStringExtra("extra_title")
        }
        assertEquals(listOf("Términos y Condiciones", "Política de Privacidad"), titles)
    }

    /**
     * The e-mail comes from the current user, so a user must be signed in before this is called.
     */
    private fun verification(modoLogin: Boolean) = TestApp.start(VerificarCorreoActivity::class.java,
        Intent().putExtra("correo", auth.currentUser?.email).putExtra("modo_login", modoLogin))

    @Test
    fun verifiedEmailContinuesHomeOrBackToRegistrationWithoutClientDocument() {
        // signIn leaves a verified user with no Clients document, so the first continue goes back
        // to registration; once the document is written and idled, the second continue goes home.
        val uid = TestApp.signIn()
        var screen = verification(true)
        screen.binding.continueButton.performClick(); TestApp.idle()
        assertEquals(RegistroActivity::class.java.name, TestApp.nextStarted(screen)?.component?.className)
        FirebaseFirestore.getInstance().collection("Clients").document(uid).set(mapOf("nombre_completo" to "Ana"))
        TestApp.idle()
        screen = verification(true)
        screen.binding.continueButton.performClick(); TestApp.idle()
        assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(screen)?.component?.className)
    }

    @Test
    fun unverifiedEmailStaysAndResendWaitsSixtySeconds() {
        val email = email()
        // createUserWithEmailAndPassword leaves the new user signed in but unverified, which the
        // screen needs to show that address.
        auth.createUserWithEmailAndPassword(email, "secreto1"); TestApp.idle()
        val screen = verification(false)
        assertTrue(TestApp.visibleTexts(screen).contains(email))
        screen.binding.continueButton.performClick(); TestApp.idle()
        assertEquals("Aún no verificaste tu correo", ShadowToast.getTextOfLatestToast())
        assertEquals(null, TestApp.nextStarted(screen))
        // The first resend succeeds; the second comes with no clock advance in between, so it must
        // be refused.
        screen.binding.resendButton.performClick(); TestApp.idle()
        assertEquals("Correo reenviado", ShadowToast.getTextOfLatestToast())
        screen.binding.resendButton.performClick(); TestApp.idle()
        assertEquals("Espera antes de reenviar", ShadowToast.getTextOfLatestToast())
    }

    private fun login(email: String, pass: String) = TestApp.start(LogueoActivity::class.java).also {
        it.binding.emailInput.setText(email); it.binding.passwordInput.setText(pass)
        it.binding.loginButton.performClick(); TestApp.idle()
    }

    @Test
    fun loginGoesHomeWhenVerifiedAndToVerificationOtherwise() {
        val email = email()
        // This account is verified, while the one created below is not; the two cases differ only
        // in that.
        TestApp.signIn(email); auth.signOut()
        assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(login(email, "secreto1"))?.component?.className)
        val unverified = email()
        auth.createUserWithEmailAndPassword(unverified, "secreto1"); auth.signOut(); TestApp.idle()
        val next = TestApp.nextStarted(login(unverified, "secreto1"))!!
        assertEquals(VerificarCorreoActivity::class.java.name, next.component?.className)
        // The login path marks the verification screen with modo_login true.
        assertTrue(next.getBooleanExtra("modo_login", false))
    }

    @Test
    fun loginReportsBadInputAndWrongPassword() {
        val email = email()
        TestApp.signIn(email); auth.signOut()
        // Rows are e-mail, password and toast: "nadie" lacks an @, the password is empty, the
        // password is wrong, and a fresh email() never registered.
        listOf(arrayOf("nadie", "x", "Correo inválido"), arrayOf(email, "", "Ingresa tu contraseña"),
            arrayOf(email, "otra123", "Correo o contraseña incorrectos"),
            arrayOf(email(), "secreto1", "No existe una cuenta con este correo")).forEach { (e, p, msg) ->
            val screen = login(e, p)
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
            assertEquals(null, TestApp.nextStarted(screen))
        }
    }

    @Test
    fun registerLinkOpensRegistrationAndForgotOpensTheResetDialog() {
        val screen = TestApp.start(LogueoActivity::class.java)
        screen.binding.registerText.performClick()
        assertEquals(RegistroActivity::class.java.name, TestApp.nextStarted(screen)?.component?.className)
        // A second login screen is started for the forgot link; the dialog must show and that
        // screen must stay open.
        val other = TestApp.start(LogueoActivity::class.java)
        other.binding.forgotText.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(other.isFinishing)
    }

    /**
     * The idle lets the get task finish before result is read, since a task's result cannot be
     * read while it is still running.
     */
    private fun doc(col: String, id: String) =
        FirebaseFirestore.getInstance().collection(col).document(id).get().also { TestApp.idle() }.result

    /**
     * The phone goes in without a prefix; the code is then looked up under its +57 form.
     */
    private fun otp(phone: String) = TestApp.start(OtpVerificationActivity::class.java, Intent().putExtra("extra_phone", phone)
        .putExtra("extra_mode", "registro").putExtra("extra_user_name", "Ana Ruiz"))

    private fun type(screen: OtpVerificationActivity, code: String) = with(screen.binding) {
        // Puts one character in each of the six boxes, so code must have at least six characters
        // or substring throws.
        listOf(otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6).forEachIndexed { i, d -> d.setText(code.substring(i, i + 1)) }
        TestApp.idle()
    }

    @Test
    fun phoneCodeSignsInWritesTheProfileThenGoesHome() {
        val screen = otp("3007654321")
        type(screen, auth.getLastCodeSentTo("+573007654321")!!)
        // The real Messaging library answers the token request (or its failure) from a background thread.
        var next: Intent? = null
        // Polls up to 100 times, 100 ms apart, giving about ten seconds of real time for the
        // background reply.
        for (i in 0 until 100) { next = TestApp.nextStarted(screen); if (next != null) break; Thread.sleep(100); TestApp.idle() }
        assertEquals(MapaActivity::class.java.name, next?.component?.className)
        val uid = auth.currentUser!!.uid
        val client = doc("Clients", uid)
        assertEquals("Ana Ruiz", client.getString("nombre_completo"))
        assertEquals("+573007654321", client.getString("telefono"))
    }

    @Test
    fun wrongCodeIsRejectedAndResendWaitsForTheCountdown() {
        val phone = "+573001112233"
        val screen = otp("3001112233")
        val code = auth.getLastCodeSentTo(phone)!!
        // Always types a code that differs from the real one: 111111 when the real code is 000000,
        // else 000000.
        type(screen, if (code == "000000") "111111" else "000000")
        assertEquals("Código incorrecto. Verifica e intenta de nuevo.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, auth.currentUser)
        screen.binding.resendButton.performClick(); TestApp.idle()
        // A resend during the countdown sends nothing, so the last code for the number stays the
        // same.
        assertEquals(code, auth.getLastCodeSentTo(phone))
        // Advances the looper clock by 60 s so the countdown ends and resend is allowed.
        TestApp.idle(60_000)
        assertEquals("Reenviar ahora", screen.binding.timerText.text.toString())
        screen.binding.resendButton.performClick(); TestApp.idle()
        assertEquals("Código reenviado ✓", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Signs in and writes a Clients document holding a name, a phone without prefix and the
     * verified flag, then opens the profile.
     */
    private fun profile(telefonoVerificado: Boolean): PerfilUsuarioActivity {
        val uid = TestApp.signIn()
        FirebaseFirestore.getInstance().collection("Clients").document(uid).set(mapOf("nombre_completo" to "Ana Ruiz",
            "telefono" to "3001234567", "telefono_verificado" to telefonoVerificado))
        TestApp.idle()
        return TestApp.start(PerfilUsuarioActivity::class.java)
    }

    /**
     * Searches depth-first and returns the first EditText found, or null when the tree has none.
     */
    private fun editText(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    @Test
    fun profileShowsTheClientAndSavesAnEditedName() {
        val screen = profile(true)
        assertTrue(TestApp.visibleTexts(screen).contains("Ana Ruiz"))
        screen.findViewById<View>(R.id.rowNombre).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editText(dialog.window!!.decorView)!!.setText("Ana María Ruiz")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); TestApp.idle()
        assertEquals("Nombre actualizado", ShadowToast.getTextOfLatestToast())
        assertEquals("Ana María Ruiz", doc("Clients", screen.uid).getString("nombre_completo"))
        // The new name must reach both the Firestore document and the label on screen.
        assertEquals("Ana María Ruiz", screen.tvNombrePerfil.text.toString())
    }

    @Test
    fun unverifiedPhoneRowOpensThePhoneCode() {
        // With telefono_verificado false, the phone row must open the code screen with the stored
        // phone.
        val screen = profile(false)
        screen.findViewById<View>(R.id.rowTelefono).performClick(); TestApp.idle()
        val next = TestApp.nextStarted(screen)!!
        assertEquals(OtpVerificationActivity::class.java.name, next.component?.className)
        assertEquals("3001234567", next.getStringExtra("extra_phone"))
    }

    @Test
    fun signOutAndAccountDeletionReturnToWelcome() {
        var screen = profile(true)
        screen.findViewById<View>(R.id.btnCerrarSesion).performClick(); TestApp.idle()
        assertEquals(MainActivity::class.java.name, TestApp.nextStarted(screen)?.component?.className)
        assertEquals(null, auth.currentUser)
        screen = profile(true)
        // Deletion is confirmed through the dialog's positive button before the result is checked.
        screen.findViewById<View>(R.id.btnEliminarCuenta).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); TestApp.idle()
        assertEquals(MainActivity::class.java.name, TestApp.nextStarted(screen)?.component?.className)
        // Deletion writes a request with status pending_review and flags the client document,
        // besides signing out.
        assertEquals("pending_review", doc("AccountDeletionRequests", screen.uid).getString("status"))
        assertEquals(true, doc("Clients", screen.uid).getBoolean("account_deleted"))
        assertEquals(null, auth.currentUser)
    }
}
