/*
 * Handles the buttons of the trip scheduling screen, chosen by the action code given at
 * construction: 0 opens a date picker, 1 a time picker, 2 the map selection screen, 3 checks and
 * saves the booking, and any other code opens the payment method sheet. Both pickers start from
 * the activity's shared calendar and report through ProgramandoDateListener and TimeSetListener.
 * Saving reads the screen's labels, coordinates, driver spinner and stops, requires a signed-in
 * Firebase user, then reads the user's document in Clients and hands the same booking data to
 * BookingSaveCallback on success or to BookingFallbackFailureListener on failure.
 */
package app.callbacks

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.view.View
import app.helpers.Messages
import com.google.firebase.auth.FirebaseAuth
import com.evbevel.auty.activities.MapSelectionActivity
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.fragments.MetodoPagoBottomSheet
import com.evbevel.auty.models.DriversReservas
import java.util.Calendar

class ProgramandoClickListener(private val activity: ProgramandoActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = this.activity
        when (action) {
            0 -> {
                val calendar = activity.calendar
                val datePicker = DatePickerDialog(
                    activity,
                    ProgramandoDateListener(activity),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH))
                // The current time is the lower bound, so days before today cannot be picked.
                datePicker.datePicker.minDate = System.currentTimeMillis()
                datePicker.show()
            }
            1 -> {
                val calendar = activity.calendar
                // The final false selects a 12-hour clock with AM/PM instead of the 24-hour view.
                TimePickerDialog(
                    activity,
                    TimeSetListener(activity),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    false
                ).show()
            }
            2 -> {
                val intent = Intent(activity, MapSelectionActivity::class.java)
                // Launching through the activity's result launcher lets the map screen's result
                // come back to its callback.
                activity.mapSelectionLauncher.launch(intent)
            }
            3 -> {
                // Once a save has started this flag is true (see below), so further taps on this
                // button do nothing.
                if (!activity.isDirectBooking) {
                    // Hour holds the date label text, minutes the time label text, destination the
                    // origin address and selectedTime the destination address; they are passed on
                    // in those roles.
                    val hour = activity.tvDate.text.toString()
                    val minutes = activity.tvTime.text.toString()
                    val destination = activity.tvOriginAddress.text.toString()
                    val selectedTime = activity.tvDestinationAddress.text.toString()

                    // Each check compares a label with its placeholder text, so an untouched field
                    // is rejected; only the first missing item is reported.
                    if (hour == "Elegir Fecha") {
                        Messages.showWarning("Selecciona la fecha del viaje", activity)
                    } else if (minutes == "Elegir Hora") {
                        Messages.showWarning("Selecciona la hora del viaje", activity)
                    } else if (selectedTime == "¿A dónde vas?") {
                        Messages.showWarning("Selecciona el destino en el mapa", activity)
                    } else if (activity.originLat == 0.0 || activity.originLng == 0.0 || activity.destLat == 0.0 || activity.destLng == 0.0) {
                        Messages.showWarning("Debes seleccionar ubicacion en el mapa", activity)
                    } else {
                        val driverPosition = activity.spinnerDrivers.selectedItemPosition
                        // Position 0 is the placeholder and ends at the warning below; for a
                        // listed driver the index is shifted by two, so position 4 reads
                        // filteredItems[2].
                        if (driverPosition > 0) {
                            val selectedDriver = activity.spinnerDrivers.selectedItem.toString()


                            // A non-zero position can still be the no-results entry, which is
                            // rejected like position 0.
                            if (selectedDriver.contains("No se encontraron")) {
                                Messages.showWarning("Selecciona un conductor para ${activity.serviceType}", activity)
                                return
                            }

                            // The defaults describe the any-driver case: no driver id, isDriver
                            // false and empty photo and vehicle fields.
                            var idDriver: String? = null
                            var nameDriver = "Asignación rápida"
                            var isDriver = false
                            var vehicleID = ""
                            var driverImage = ""
                            var vehicleImg = ""
                            var vehicleBrand = ""
                            var vehicleLine = ""

                            // Posición 1 = cualquier conductor; los conductores de la lista empiezan en la posición 2
                            if (driverPosition == 1) {
                                nameDriver = "Cualquier conductor (${activity.serviceType})"
                            } else {
                                val driver = activity.filteredItems[driverPosition - 2] as DriversReservas
                                idDriver = driver.id
                                nameDriver = driver.nombre_completo ?: ""
                                isDriver = true
                                // Every vehicle field becomes an empty string when the driver has
                                // no vehicle details or the field is null.
                                val vehicle = driver.current_vehicle_details
                                vehicleID = vehicle?.placa ?: ""
                                driverImage = driver.url_foto ?: ""
                                vehicleImg = vehicle?.url_vehiculo ?: ""
                                vehicleBrand = vehicle?.marca ?: ""
                                vehicleLine = vehicle?.linea ?: ""
                            }

                            // Each stop becomes a plain map with keys nombre, latitud, longitud
                            // and orden, keeping the order set on the map screen.
                            val stops = activity.stops.map { stop -> mapOf(
                                "nombre" to stop.nombre, "latitud" to stop.latitud, "longitud" to stop.longitud, "orden" to stop.orden) }

                            val auth = FirebaseAuth.getInstance().currentUser
                            val userID = auth?.uid ?: ""

                            // Sign-in is checked before the guard flag is set, so this failure
                            // leaves the button usable.
                            if (auth == null || userID.isEmpty()) {
                                Messages.showError("No estas autenticado. Por favor, inicia sesion", activity)
                                return
                            }

                            // Set before the asynchronous Firestore read starts, so a tap while it
                            // runs is ignored by the check at the top of this branch.
                            activity.isDirectBooking = true
                            activity.setSavingState(true)

//firebase
                            activity.firestore.collection("Clients").document(userID).get().addOnSuccessListener(SuccessDispatcher(
                                    19,
                                    BookingSaveCallback(
                                        user = auth, activity = activity, origin = destination, destination = selectedTime,
                                        clientId = userID, date = hour, time = minutes, stops = stops,
                                        isDirectBooking = isDriver, driverId = idDriver, driverName = nameDriver,
                                        driverPlate = vehicleID, driverPhotoUrl = driverImage, driverVehicleUrl = vehicleImg,
                                        vehicleBrand = vehicleBrand, vehicleModel = vehicleLine
                                    ))

                                ).addOnFailureListener(BookingFallbackFailureListener(
                                        user = auth, activity = activity, origin = destination, destination = selectedTime,
                                        clientId = userID, date = hour, time = minutes, stops = stops,
                                        isDirectBooking = isDriver, driverId = idDriver, driverName = nameDriver,
                                        driverPlate = vehicleID, driverPhotoUrl = driverImage, driverVehicleUrl = vehicleImg,
                                        vehicleBrand = vehicleBrand, vehicleModel = vehicleLine))
                        } else {
                            Messages.showWarning("Selecciona un conductor para ${activity.serviceType}", activity)
                        }
                    }
                }
            }
            else -> {
                // The sheet is given a PaymentMethodUiUpdater for this activity and is shown under
                // the tag "MetodoPagoBottomSheet".
                MetodoPagoBottomSheet(PaymentMethodUiUpdater(activity, 0)).show(activity.supportFragmentManager, "MetodoPagoBottomSheet")
            }
        }
    }
}
