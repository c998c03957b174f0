/*
 * Handles the taps on the tow-service booking screen, with the constructor's `pagina` choosing
 * what a tap does. Page 0 checks the activity's route, coverage and form fields. If they pass, it
 * packs them into an intent for `EsperaGruaActivity` and closes this screen. Pages 1 and 2 open
 * the reason and payment-method bottom sheets, and every other value opens the vehicle-type sheet.
 * All reads and writes go through the `ServicioGruaActivity` held by the listener, so page 0 sees
 * whatever those sheets' callbacks left in its fields.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import app.helpers.TariffCalculator
import app.helpers.showMessage
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import com.evbevel.auty.fragments.MetodoPagoBottomSheet
import com.evbevel.auty.fragments.MotivoGruaBottomSheet
import com.evbevel.auty.fragments.TipoVehiculoBottomSheet

class TowServiceClickListener(private val activity: ServicioGruaActivity, val pagina: Int) : View.OnClickListener {
        override fun onClick(v: View?) {

            val controller = activity


            when (pagina) {
                0 -> {

                    // The checks run in order and the first failing one shows its message and
                    // stops. Both coordinates and both address strings must be present before
                    // coverage is even considered.
                    if (controller.originLatLng == null || controller.destinationLatLng == null || controller.originAddress.isEmpty() || controller.destinationAddress.isEmpty()) {
                        showMessage("Define origen y destino", controller)
                        return
                    }

                    if (!controller.inCoverage) {
                        showMessage("Origen o destino fuera de la zona de cobertura de Autypp.", controller)
                        return
                    }

                    // Spaces are removed before the length check, so "ABC 123" becomes "ABC123",
                    // has length 6 and passes.
                    val placa = controller.binding.content.plateInput.text.toString().replace(" ", "").trim()
                    val regulacion = controller.binding.content.termsCheckBox.isChecked
                    // Every missing field is collected first so the user sees them all in one
                    // message, one bullet per line, instead of fixing them one at a time.
                    val errores = mutableListOf<String>()
                    if (controller.tipoVehiculo.isEmpty()) errores.add("• Selecciona el tipo de vehículo")
                    if (placa.isEmpty() || placa.length < 6) errores.add("• Placa inválida (mín. 6 caracteres)")
                    if (controller.motivo.isEmpty()) errores.add("• Selecciona el motivo del servicio")
                    if (controller.metodoPago.isEmpty()) errores.add("• Selecciona el método de pago")
                    if (!regulacion) errores.add("• Acepta los términos y condiciones")

                    if (errores.isNotEmpty()) {
                        showMessage("Completa los campos:\n${errores.joinToString("\n")}", controller)
                        return
                    }


                    val siguiente = Intent(controller, EsperaGruaActivity::class.java)


                    siguiente.putExtra("OriginLatLng", controller.originLatLng)
                    siguiente.putExtra("DestinationLatLng", controller.destinationLatLng)


                    siguiente.putExtra("OriginName", controller.originAddress)
                    siguiente.putExtra("DestinationName", controller.destinationAddress)


                    siguiente.putExtra("Distance", controller.distance)
                    siguiente.putExtra("Time", controller.time)


                    // The minimum is 95% of the quote total for the chosen vehicle type and
                    // distance. For example, a total of 100 gives a range of 95 to 100.
                    siguiente.putExtra("MinPrice", TariffCalculator.towQuote(controller.tipoVehiculo, controller.distance).totalUsuario * 0.95)
                    siguiente.putExtra("MaxPrice", TariffCalculator.towQuote(controller.tipoVehiculo, controller.distance).totalUsuario)

                    siguiente.putExtra("TipoVehiculo", controller.tipoVehiculo)
                    // The plate was validated before uppercasing, and uppercasing does not change
                    // its length, so the six-character rule still holds for the sent value.
                    siguiente.putExtra("Placa", placa.uppercase())
                    siguiente.putExtra("Motivo", controller.motivo)
                    siguiente.putExtra("MetodoPago", controller.metodoPago)
                    siguiente.putExtra("EmpresaId", controller.empresaId)
                    siguiente.putExtra("CentroCosto", controller.centroCosto)

                    controller.startActivity(siguiente)
                    // Finishing removes the form from the back stack, so Back from the waiting
                    // screen does not return to it.
                    controller.finish()
                }
                1 -> {

                    // The reason sheet and the vehicle-type sheet share `BookingUpdateCallback`
                    // and differ only in its second argument: 1 here and 0 in the fallback branch.
                    val bottomSheet = MotivoGruaBottomSheet(BookingUpdateCallback(controller, 1))
                    bottomSheet.show(controller.supportFragmentManager, "MotivoGruaBottomSheet")
                }
                2 -> {

                    val bottomSheet = MetodoPagoBottomSheet(PaymentMethodUiUpdater(controller, 1))
                    bottomSheet.show(controller.supportFragmentManager, "MetodoPagoBottomSheet")
                }
                else -> {

                    // Any `pagina` other than 0, 1 or 2 lands here.
                    val bottomSheet = TipoVehiculoBottomSheet(BookingUpdateCallback(controller, 0))

                    bottomSheet.show(controller.supportFragmentManager, "TipoVehiculoBottomSheet")
                }
            }
        }
    }
