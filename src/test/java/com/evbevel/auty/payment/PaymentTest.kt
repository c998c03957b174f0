/*
 * Covers the client's saved payment methods, the card form and the end-of-trip taxi charge under
 * Robolectric. A local gateway server, started once for the class, replaces the gateway endpoint
 * in Endpoints. Before signing in, each test resets TestApp, tells the server to decline and makes
 * the three payment callables answer DECLINED, so every approval is switched on by the test
 * itself. Methods live in the metodosPago map of the client's Clients document, written by client
 * and read back by metodos. The charge tests seed a Bookings document already at
 * arrived_to_destination and check what the trip screen writes back and shows.
 */
package com.evbevel.auty.payment

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evbevel.auty.Endpoints
import com.evbevel.auty.R
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.AgregarTarjetaActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MetodosPagoActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.fragments.MetodoPagoBottomSheet
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.CallableHandlers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import servers.WompiServer

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private lateinit var uid: String
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * A stored card entry. The method screens render it as "VISA ···· 4242" from franquicia and
     * ultimosDigitos.
     */
    private val card = mapOf("paymentSourceId" to "ps1", "ultimosDigitos" to "4242", "franquicia" to "VISA", "tipo" to "CRÉDITO")

    companion object {
        // JvmStatic inside the companion object gives JUnit the static method that BeforeClass
        // needs. The server is started once for all tests in the class.
        @BeforeClass @JvmStatic
        fun server() { Endpoints.wompi = WompiServer.start() }
    }

    @Before
    fun setUp() {
        TestApp.reset()
        WompiServer.approve(false)
        // Card-source creation, the final charge and the transaction lookup all decline unless a
        // test sets another answer.
        for (f in listOf("crearFuenteDePago", "cobrarAlFinalizar", "consultarTransaccion")) CallableHandlers.setAnswer(f, "DECLINED")
        uid = TestApp.signIn()
    }

    /**
     * set replaces the whole document, so each call leaves only the name and the given methods.
     */
    private fun client(metodos: Map<String, Any>) = db.collection("Clients").document(uid).set(mapOf("nombre_completo" to "Ana Pérez", "metodosPago" to metodos))

    /**
     * The cast is non-null, so this fails when metodosPago is absent. Tests call client first.
     */
    private fun metodos(): Map<*, *> = db.collection("Clients").document(uid).get().result.get("metodosPago") as Map<*, *>

    private fun texts(view: View): List<String> = mutableListOf<String>().also { collect(view, it) }

    private fun collect(view: View, out: MutableList<String>) {
        // Hidden views and their whole subtree are skipped, so only what the user could see is
        // collected, in depth-first order.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    /**
     * Gives an empty list when no dialog exists or the newest one is no longer showing.
     */
    private fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let(::texts).orEmpty()

    /** Runs the main looper until [done] holds (the gateway answers from its own thread). */
    private fun await(done: () -> Boolean) {
        // At most 100 rounds of a 20 ms sleep and a 10 ms idle, about 2 s of real time. On timeout
        // it returns quietly and the caller's next assertion reports the failure.
        repeat(100) { if (done()) return; Thread.sleep(20); TestApp.idle(10) }
    }

    @Test
    fun paymentMethodsFromProfileLinkNequiAndListCards() {
        client(mapOf("predeterminado" to "Efectivo", "tarjetas" to listOf(card)))
        val perfil = TestApp.start(PerfilUsuarioActivity::class.java)
        perfil.findViewById<View>(R.id.rowMetodoPago).performClick()
        // Checks that the profile row targets the methods screen, then starts that screen with the
        // captured intent.
        val screen = TestApp.start(MetodosPagoActivity::class.java, TestApp.nextStarted(perfil).also { assertEquals(MetodosPagoActivity::class.java.name, it?.component?.className) })
        assertTrue(TestApp.visibleTexts(screen).contains("VISA ···· 4242"))

        screen.findViewById<View>(R.id.cardNequi).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.etLinkPhone).setText("3001234567")
        sheet.findViewById<View>(R.id.btnConfirmarVinculacion).performClick()
        TestApp.idle()
        // Confirming the phone stores it under nequi and makes it the default method.
        assertEquals(mapOf("numero" to "3001234567"), metodos()["nequi"])
        assertEquals("Nequi", metodos()["predeterminado"])
        // Read again on the next visit: the stored number marks Nequi linked.
        val again = TestApp.start(MetodosPagoActivity::class.java)
        assertEquals("Vinculado", again.findViewById<TextView>(R.id.tvNequiStatus).text.toString())
        assertEquals("3001234567", again.findViewById<TextView>(R.id.tvNumeroNequi).text.toString())
    }

    private fun fill(form: AgregarTarjetaActivity, number: String, exp: String, cvc: String, holder: String) {
        // Each call refills all four fields and presses save, so every case is submitted anew.
        form.etNumero.setText(number); form.etFecha.setText(exp); form.etCvc.setText(cvc); form.etTitular.setText(holder)
        form.btnGuardar.performClick()
    }

    @Test
    fun addCardTokenizesLinksAndReloadsTheList() {
        client(mapOf("predeterminado" to "Efectivo"))
        val screen = TestApp.start(MetodosPagoActivity::class.java)
        screen.findViewById<View>(R.id.btnNuevaTarjetaDetail).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        // The add-card form is started for a result with request code 1001. The list reloads when
        // that result is delivered below.
        assertEquals(1001, request.requestCode)
        val form = TestApp.start(AgregarTarjetaActivity::class.java, request.intent)
        WompiServer.approve(true)
        // Both the gateway token and the source creation must succeed for the card to be saved.
        CallableHandlers.setAnswer("crearFuenteDePago", "AVAILABLE")
        fill(form, "4242424242424242", "1230", "123", "Ana Pérez")
        // The brand comes from the number, and expiry input "1230" is shown as "12/30".
        assertEquals("VISA", form.tvCardLogo.text.toString())
        assertEquals("12/30", form.tvCardFecha.text.toString())
        // The gateway answers on its own thread, so the test polls until the form finishes.
        await { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val saved = (metodos()["tarjetas"] as List<*>).single() as Map<*, *>
        assertEquals(listOf("4242", "VISA", "VISA"), listOf(saved["ultimosDigitos"], saved["franquicia"], saved["tipo"]))
        // After a successful save the number field is cleared.
        assertEquals("", form.etNumero.text.toString())
        assertEquals("Tarjeta déb/créd", metodos()["predeterminado"])
        // The new card becomes the default, and its source id is stored as tokenPredeterminado.
        assertEquals(saved["paymentSourceId"], metodos()["tokenPredeterminado"])

        // Delivering RESULT_OK makes the list screen reload its cards from the client document.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null)
        TestApp.idle()
        assertEquals(1, screen.cards.size)
        assertTrue(TestApp.visibleTexts(screen).contains("VISA ···· 4242"))
    }

    @Test
    fun cardFormRejectsBadInputAndDeclinedCards() {
        client(mapOf("predeterminado" to "Efectivo"))
        val form = TestApp.start(AgregarTarjetaActivity::class.java)
        val cases = listOf(
            listOf("4242 4242 4242", "12/30", "123", "Ana Pérez") to "Número de tarjeta inválido",
            listOf("4242424242424242", "12", "123", "Ana Pérez") to "Fecha inválida (MM/AA)",
            listOf("4242424242424242", "1230", "12", "Ana Pérez") to "CVC inválido",
            listOf("4242424242424242", "1230", "123", " ") to "Ingresa el nombre del titular",
        )
        for ((input, error) in cases) {
            fill(form, input[0], input[1], input[2], input[3])
            // The error is checked right after the click, so these checks finish before any
            // gateway call.
            assertEquals(error, form.tvError.text.toString())
        }
        form.etFecha.setText("12")
        assertEquals("12", form.etFecha.text.toString()) // no slash after the month yet, so a backspace can erase it
        // The gateway declines unless approved; an approved token whose source is refused is not saved.
        fill(form, "4242424242424242", "1230", "123", "Ana Pérez")
        // Save is re-enabled once the gateway has answered, so its state marks the end of the
        // request.
        await { form.btnGuardar.isEnabled }
        // A declined gateway token surfaces the 402 answer in the error text.
        assertEquals("Tarjeta inválida: La tarjeta no pudo verificarse (402)", form.tvError.text.toString())
        WompiServer.approve(true)
        fill(form, "4242424242424242", "1230", "123", "Ana Pérez")
        await { form.btnGuardar.isEnabled }
        // The token is approved but the source is DECLINED, so the card is refused and tarjetas
        // stays absent.
        assertEquals("No se pudo vincular la tarjeta (status: DECLINED)", form.tvError.text.toString())
        assertEquals(null, metodos()["tarjetas"])
    }

    @Test
    fun paymentSheetShowsOwnMethodsAndCompanyCostCentre() {
        val email = FirebaseAuth.getInstance().currentUser!!.email!!
        client(mapOf("predeterminado" to "Efectivo", "nequi" to mapOf("numero" to "3001234567"), "tarjetas" to listOf(card), "tokenPredeterminado" to "ps1"))
        // A Companies document under the client's uid supplies the handle shown in infoBreBk.
        db.collection("Companies").document(uid).set(mapOf("payment_brebk" to "@autypp"))
        db.collection("Empresas").document("e1").set(mapOf("activo" to true))
        // An active employee entry with the signed-in email in an active company, plus an active
        // cost centre, makes the company option available.
        db.collection("Empresas").document("e1").collection("empleados").document("x").set(mapOf("correo" to email, "activo" to true))
        db.collection("Empresas").document("e1").collection("centrosCosto").document("c1").set(mapOf("nombre" to "Ventas", "activo" to true))
        val request = TestApp.start(ProgramandoActivity::class.java)
        request.cardMetodoPago.performClick()
        TestApp.idle()
        val sheet = request.supportFragmentManager.findFragmentByTag("MetodoPagoBottomSheet") as MetodoPagoBottomSheet
        val view = sheet.requireView()
        assertEquals("3001234567", view.findViewById<TextView>(R.id.textNumeroNequi).text.toString())
        assertEquals("VISA ···· 4242", view.findViewById<TextView>(R.id.textUltimosDigitos).text.toString())
        assertEquals("@autypp", view.findViewById<TextView>(R.id.infoBreBk).text.toString())
        assertTrue(view.findViewById<View>(R.id.cardMetodoAutypp).isShown)

        view.findViewById<View>(R.id.cardMetodoAutypp).performClick()
        TestApp.idle()
        val centres = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Ventas", centres.listView.adapter.getItem(0))
        // Picking the first cost centre sets the request's payment method to empresa.
        shadowOf(centres.listView).performItemClick(0)
        TestApp.idle()
        assertEquals("empresa", request.paymentMethod)
    }

    /** A taxi trip that reaches its destination: the screen charges [method] for the booking. */
    private fun arrive(method: String): Pair<MapTripActivity, String> {
        // document() gives a fresh auto id, so each call seeds a separate booking with a final
        // price of 12500.
        val booking = db.collection("Bookings").document()
        booking.set(mapOf("idClient" to uid, "idDriver" to "d1", "finalPrice" to 12500.0, "metodoPago" to method, "status" to "arrived_to_destination"))
        val trip = TestApp.start(MapTripActivity::class.java, android.content.Intent().putExtra("idBooking", booking.id))
        // The 100 ms idle lets the screen run its charge for the arrived booking before the caller
        // checks.
        TestApp.idle(100)
        return trip to booking.id
    }

    private fun booking(id: String) = db.collection("Bookings").document(id).get().result

    @Test
    fun tripChargeApprovedShowsTheResult() {
        client(mapOf("tarjetas" to listOf(card)))
        CallableHandlers.setAnswer("cobrarAlFinalizar", "APPROVED")
        val (_, id) = arrive("Tarjeta déb/créd")
        // An approved charge marks the booking paid and records APPROVED.
        assertEquals(true, booking(id).getBoolean("pagoConfirmado"))
        assertEquals("APPROVED", booking(id).getString("resultadoWompi"))
        assertTrue(dialogTexts().contains("¡Llegaste a tu destino!"))
    }

    @Test
    fun pendingChargeResolvesByPolling() {
        client(mapOf("tarjetas" to listOf(card)))
        CallableHandlers.setAnswer("cobrarAlFinalizar", "PENDING")
        CallableHandlers.setAnswer("consultarTransaccion", "PENDING")
        val (_, id) = arrive("Tarjeta déb/créd")
        // After 3 s with both answers PENDING, pagoConfirmado is still unset and the sheet says it
        // is waiting.
        TestApp.idle(3000)
        assertEquals(null, booking(id).getBoolean("pagoConfirmado"))
        assertTrue(dialogTexts().any { it.startsWith("Esperando confirmación") })
        CallableHandlers.setAnswer("consultarTransaccion", "APPROVED")
        // Once the lookup answers APPROVED, the next 3 s of polling confirm the payment and show
        // the arrival dialog.
        TestApp.idle(3000)
        assertEquals(true, booking(id).getBoolean("pagoConfirmado"))
        assertTrue(dialogTexts().contains("¡Llegaste a tu destino!"))
    }

    @Test
    fun declinedOrUnsavedMethodShowsTheFailureSheet() {
        client(mapOf("tarjetas" to listOf(card)))
        for ((method, message) in listOf("Tarjeta déb/créd" to "El pago con Tarjeta déb/créd fue rechazado.",
                "Nequi" to "No tienes datos de Nequi guardados. Agrégalos en Métodos de pago o paga directo al conductor.")) {
            val (_, id) = arrive(method)
            assertTrue(dialogTexts().containsAll(listOf("Pago no completado", message)))
            // The method with no stored data fails before any gateway call, so resultadoWompi
            // stays null. The card's decline is recorded.
            assertEquals(if (method == "Nequi") null else "DECLINED", booking(id).getString("resultadoWompi"))
        }
    }

    @Test
    fun cashSkipsTheGatewayAndWaitsForTheDriver() {
        client(mapOf())
        val (trip, id) = arrive("Efectivo")
        // For cash the screen writes pagoConfirmado false and waits. The arrival dialog appears
        // only after it turns true.
        assertEquals(false, booking(id).getBoolean("pagoConfirmado"))
        assertEquals("Esperando confirmación del conductor...", trip.binding.tripStatusText.text.toString())
        db.collection("Bookings").document(id).update("pagoConfirmado", true)
        TestApp.idle()
        assertTrue(dialogTexts().contains("¡Llegaste a tu destino!"))
    }
}
