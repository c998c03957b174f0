/*
 * Reads the client's user document, then either writes a full scheduled booking to the
 * BookingsReservas Firestore collection or, if the document does not exist, falls back to
 * ProgramandoActivity.saveBooking with email-based identity. Coordinates, prices, distance,
 * duration, payment method, attributes and trip time are read from the activity's state at the
 * moment invoke runs. The constructor supplies the address text, date, time, stops and driver
 * details. The outcome of the write is reported back to the same activity through the handlers
 * attached to the add task.
 */
package app.callbacks

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.evbevel.auty.activities.ProgramandoActivity

/**
 * Success callback for reading the client's user document before saving a scheduled booking.
 */
class BookingSaveCallback(
    private val user: FirebaseUser?,
    private val activity: ProgramandoActivity,
    private val origin: String,
    private val destination: String,
    private val clientId: String,
    private val date: String,
    private val time: String,
    private val stops: List<Map<String, Any?>>,
    private val isDirectBooking: Boolean,
    private val driverId: String?,
    private val driverName: String,
    private val driverPlate: String,
    private val driverPhotoUrl: String,
    private val driverVehicleUrl: String,
    private val vehicleBrand: String,
    private val vehicleModel: String
) : Function1<Any?, Unit> {
    /**
     * The argument must be a DocumentSnapshot, or the cast throws ClassCastException.
     */
    override fun invoke(obj: Any?) {
        val userDoc = obj as DocumentSnapshot

        if (userDoc.exists()) {
            // Each client field prefers the stored document value, then the auth email, then a
            // default. The phone has no auth fallback, so it becomes an empty string.
            val clientName = userDoc.getString("nombre_completo")
                ?: user?.email
                ?: "Cliente"
            val clientPhone = userDoc.getString("telefono") ?: ""
            val clientEmail = userDoc.getString("correo")
                ?: user?.email
                ?: ""

            // Some values are written under more than one key, so readers using either name see
            // the same data: idConductor and idDriver, idCliente and idClient, and the single
            // price under precio, minprice and maxprice. A missing driver id is stored as an empty
            // string. fechaCompleta joins date and time with one space. timestampViaje holds the
            // trip time from the calendar, while timestamp holds the moment of saving.
            val bookingData = hashMapOf(
                "servicio" to activity.serviceType,
                "origin" to origin,
                "origin_lat" to activity.originLat,
                "origin_lng" to activity.originLng,
                "destination" to destination,
                "dest_lat" to activity.destLat,
                "dest_lng" to activity.destLng,
                "paradas" to stops,
                "precio" to activity.price,
                "precio_min" to activity.suggestedMinPrice,
                "precio_max" to activity.suggestedMaxPrice,
                "distance_km" to activity.distanceKm,
                "duration_minutes" to activity.durationMinutes,
                "idConductor" to (driverId ?: ""),
                "idCliente" to clientId,
                "idClient" to clientId,
                "idDriver" to (driverId ?: ""),
                "nombreConductor" to driverName,
                "placaConductor" to driverPlate,
                "urlFotoConductor" to driverPhotoUrl,
                "urlVehiculoConductor" to driverVehicleUrl,
                "marcaVehiculo" to vehicleBrand,
                "modeloVehiculo" to vehicleModel,
                "nombreCliente" to clientName,
                "telefonoCliente" to clientPhone,
                "correoCliente" to clientEmail,
                "isDirectBooking" to isDirectBooking,
                "metodoPago" to activity.paymentMethod,
                "atributos" to activity.getSelectedAttributes(),
                "fecha" to date,
                "hora" to time,
                "fechaCompleta" to "$date $time",
                "timestampViaje" to activity.calendar.timeInMillis,
                "minprice" to activity.price,
                "maxprice" to activity.price,
                "status" to "programada",
                "timestamp" to System.currentTimeMillis(),
                "createdAt" to Timestamp.now(),
                "version" to "2.0"
            )

            // add lets Firestore generate the document id. Success goes through SuccessDispatcher
            // with code 20 and a ProgramandoResultHandler in mode 0. Failure goes to
            // ProgramandoFailureHandler in mode 0.
            activity.firestore
                .collection("BookingsReservas")
                .add(bookingData)
                .addOnSuccessListener(SuccessDispatcher(20, ProgramandoResultHandler(activity, 0)))
                .addOnFailureListener(ProgramandoFailureHandler(activity, 0))
        } else {
            // Without a user document, the name is the email or "Cliente", with no display-name
            // step, and the email may be empty.
            activity.saveBooking(
                clientId,
                user?.email ?: "Cliente",
                user?.email ?: "",
                driverId,
                driverName,
                driverPlate,
                driverPhotoUrl,
                driverVehicleUrl,
                vehicleBrand,
                vehicleModel,
                isDirectBooking,
                date,
                time,
                origin,
                destination,
                stops
            )
        }
    }
}
