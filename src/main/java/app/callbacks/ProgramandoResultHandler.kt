/*
 * Routes the results of the scheduling screen's async calls through one callback, and the branch
 * fixed at construction decides how the untyped result is cast and applied. Booking results show a
 * success message and close the screen. Driver and service results update the activity's state,
 * then re-run its driver filter or refresh its services adapter. Each branch casts without
 * checking, so the caller must pair each branch number with the matching result type.
 */
package app.callbacks

import android.widget.TextView
import app.helpers.AppHelper
import app.sorting.KeySelector
import app.helpers.Messages
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.R
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.models.DriversReservas
import com.evbevel.auty.models.Service

/**
 * Result callbacks for [ProgramandoActivity]; [branch] selects which result is handled.
 */
class ProgramandoResultHandler(
    val activity: ProgramandoActivity,
    val branch: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?): Unit {
        when (branch) {
            0, 1 -> {
                // Branches 0 and 1 both expect the reference of the created booking; the
                // direct-booking flag is cleared before the activity finishes.
                val rd = result as DocumentReference
                activity.isDirectBooking = false
                Messages.showSuccess("Reserva de ${activity.serviceType} exitosa", activity)
                activity.finish()
            }
            2 -> {
                val documents = result as List<DriversReservas>
                activity.drivers = documents
                activity.filterDrivers()
            }
            3 -> {
                val error = result as Exception
                AppHelper.logger.logError("CONDUCTORES", error)
                Messages.showError("Error al cargar conductores", activity)
            }
            4 -> {
                val service = result as Service
                // A service with no name falls back to "Carro", so the price label and the driver
                // filter always get a type.
                activity.serviceType = service.name ?: "Carro"
                val tvPrice = activity.findViewById<TextView>(R.id.tv_price)
                if (tvPrice != null) {
                    tvPrice.text = "Programar ${activity.serviceType}"
                }
                activity.filterDrivers()
                activity.servicesAdapter.notifyDataSetChanged()
            }
            else -> {
                // Any branch number not matched above lands here and expects the services query.
                // Names are lowercased before comparison, so "Grua" or "MUDANZA" are dropped too,
                // while a null name passes the filter.
                val doc = result as QuerySnapshot
                val list = doc.toObjects(Service::class.java)
                    .filter {
                        it.name?.lowercase() != "reserva" &&
                        it.name?.lowercase() != "programar" &&
                        it.name?.lowercase() != "grua" &&
                        it.name?.lowercase() != "mudanza"
                    }
                val filteredList = list.sortedWith(KeySelector(12))
                activity.servicesAdapter.items = filteredList
                activity.servicesAdapter.notifyDataSetChanged()
            }
        }
    }
}
