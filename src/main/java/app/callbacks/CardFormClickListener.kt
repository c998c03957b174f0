/*
 * Handles clicks on the add-card screen: mode 0 closes the screen, and any other mode reads the
 * four form fields and validates them in order. If all pass, it shows a loading state and asks the
 * activity's provider to verify the card. Success goes to PaymentSourceCreator and errors go to
 * CardLinkCallback, both bound to the same activity.
 */
package app.callbacks

import android.view.View
import com.evbevel.auty.activities.AgregarTarjetaActivity

class CardFormClickListener(private val activity: AgregarTarjetaActivity, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                activity.finish()
                return
            }
            else -> {
                // Hidden first so that an error from an earlier attempt disappears even when this
                // attempt passes.
                activity.tvError.visibility = View.GONE
                // Spaces are removed before the length check, so "4111 1111 1111 1111" counts as
                // 16 characters.
                val rawNumber = activity.etNumero.text.toString().replace(" ", "", false)
                val rawExp = activity.etFecha.text.toString()
                val cvc = activity.etCvc.text.toString().trim()
                val passedName = activity.etTitular.text.toString().trim()
                // Checks run in order and stop at the first failure, so only one error shows at a
                // time.
                if (rawNumber.length < 15) {
                    activity.showError("Número de tarjeta inválido")
                    return
                }
                // Only the length is checked here; "12/27" passes with exactly five characters.
                if (rawExp.length < 5) {
                    activity.showError("Fecha inválida (MM/AA)")
                    return
                }
                if (cvc.length < 3) {
                    activity.showError("CVC inválido")
                    return
                }
                if (passedName.isEmpty()) {
                    activity.showError("Ingresa el nombre del titular")
                    return
                }
                // "12/27" splits into "12" and "27"; without a slash the whole text becomes the
                // month and the year is empty.
                val expParts = rawExp.split("/")
                val expMes = expParts.getOrNull(0)
                val mes = expMes.orEmpty()
                val expYear = expParts.getOrNull(1)
                val anio = expYear.orEmpty()
                // Loading is shown before the asynchronous call so the user sees progress while
                // verification runs.
                activity.setLoading("Verificando tarjeta...", true)
                val onSourceCreated = PaymentSourceCreator(activity)
                val onError = CardLinkCallback(activity, 1)
                activity.provider.verifyCard(rawNumber, mes, anio, cvc, passedName, onSourceCreated, onError)
                return
            }
        }
    }
}
