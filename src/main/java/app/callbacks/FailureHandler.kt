/*
 * Turns a failed Task into a screen-specific reaction: kind picks the branch, and target is cast
 * to the type that branch expects, so each kind must be paired with its matching target or the
 * cast throws ClassCastException. Depending on the branch, it shows an error or warning message,
 * logs the exception, resets a waiting screen, sets a failure flag, retries a booking or forwards
 * to a callback. Any kind outside 0 to 12 goes to the final branch.
 */
package app.callbacks

import android.view.View
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.MetodosPagoActivity
import com.evbevel.auty.activities.ReservasActivasFragment
import com.evbevel.auty.activities.ServicioActivity
import com.evbevel.auty.activities.SolicitudActivity
import com.evbevel.auty.fragments.ChatbotBottomSheet
import app.helpers.AppHelper
import app.helpers.TariffCalculator

class FailureHandler(
    private val target: Any,
    private val kind: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                val activity = target as EsperaGruaActivity
                app.helpers.Messages.showError("Error al aceptar, intenta de nuevo", activity)
                // Kinds 0 and 1 differ only in target type and in error versus warning style; both
                // show the retry text and hide the progress view.
                activity.binding.statusText.text = "Error — intenta de nuevo"
                activity.binding.progressView.visibility = View.GONE
            }

            1 -> {
                val activity = target as EsperaMudanzaActivity
                app.helpers.Messages.showWarning("Error al aceptar, intenta de nuevo", activity)
                activity.binding.statusText.text = "Error — intenta de nuevo"
                activity.binding.progressView.visibility = View.GONE
            }

            2 -> {
                app.helpers.Messages.showWarning("No se puede cancelar en este momento", target as MapTripActivity)
            }

            3 -> {
                app.helpers.Messages.showWarning("No se puede cancelar en este momento", target as MapTripGruaActivity)
            }

            4 -> {
                app.helpers.Messages.showWarning("No puedes cancelar una mudanza en curso", target as MapTripMudanzaActivity)
            }

            5 -> {
                // The exception is logged under a screen tag before the message is shown.
                AppHelper.logger.logError("MapTripReserva", e)
                app.helpers.Messages.showError(
                    "No pudimos cancelar la reserva. Intenta de nuevo.",
                    target as MapTripReservaActivity
                )
            }

            6 -> {
                AppHelper.logger.logError("MetodosPago", e)
                app.helpers.Messages.showError(
                    "No pudimos eliminar el método. Intenta de nuevo.",
                    target as MetodosPagoActivity
                )
            }

            7 -> {
                (target as ReservasActivasFragment).showSnackbar(
                    "No puedes cancelar una reserva en curso"
                )
            }

            // A failure here triggers submitBooking on the activity instead of showing a message.
            8 -> {
                (target as ServicioActivity).submitBooking()
            }

            9 -> {
                (target as SolicitudActivity).failed = true
            }

            10 -> {
                val sheet = target as ChatbotBottomSheet
                // A sheet no longer attached to its host gets no update at all.
                if (!sheet.isAdded) return
                sheet.setTyping(false)
                sheet.addBotMessage(
                    when {
                        e.message?.contains("unauthenticated", true) == true -> {
                            "Inicia sesion para usar Autyco."
                        }

                        e.message?.contains("resource-exhausted", true) == true -> {
                            "Demasiados mensajes. Espera un momento."
                        }

                        e.message?.contains("unavailable", true) == true -> {
                            "Autyco no esta disponible ahora. Intenta en unos segundos."
                        }

                        else -> {
                            "Ocurrio un error. Intenta de nuevo."
                        }
                    }
                )
            }

            11 -> {
                AppHelper.logger.logError("RutaSeguraProxy", e)
                target as SolicitudListener
            }

            12 -> {
                AppHelper.logger.logError("TarifaEngine", e)
                // The flag is set before the callback runs, so the callback can already read
                // loadFailed as true.
                TariffCalculator.loadFailed = true
                (target as Function0<*>).invoke()
            }

            else -> {
                (target as ProgramandoResultHandler).invoke(e)
            }
        }
    }
}
