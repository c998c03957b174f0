/*
 * Fills the activity's driver card from the spinner selection, using the spinner's position to
 * pick what to show. Position 1 is a fixed "any driver" option, and positions from 2 onward map to
 * `reservations` at `position - 2`. An item whose text starts with "No hay", or a position outside
 * the list, hides the card. Driver and car photos load through Glide into the activity's image
 * views.
 */
package app.callbacks

import android.view.View
import android.widget.AdapterView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evbevel.auty.R
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.models.DriversReservas

/**
 * Listener del spinner de conductores en ProgramandoActivity.
 * Muestra el detalle del conductor seleccionado o de la opción especial.
 */
class DriverSpinnerListener(
    private val activity: ProgramandoActivity,
    private val reservations: ArrayList<DriversReservas>
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // If `parent` is null, the nullable `toString()` yields the text "null" rather than
        // failing.
        val selectedString = parent?.getItemAtPosition(position).toString()

        // This text check runs before the position checks, so it hides the card even when the item
        // sits at position 1.
        if (selectedString.startsWith("No hay")) {
            activity.cardDriverInfo.visibility = View.GONE
            return
        }

        if (position == 1) {
            activity.cardDriverInfo.visibility = View.VISIBLE
            activity.tvDriverName.text = "Cualquier Conductor"
            activity.tvCarDetails.text = "Asignación automática"
            activity.imgDriverPhoto.setImageResource(R.drawable.anybody)
            activity.imgCarPhoto.setImageResource(R.drawable.ic_check_green)
            return
        }

        // Position 2 maps to `reservations[0]`. Position 0 gives -2, so it falls into the
        // hidden-card branch.
        val reservaIndex = position - 2
        if (reservaIndex < 0 || reservaIndex >= reservations.size) {
            activity.cardDriverInfo.visibility = View.GONE
            return
        }

        val reserva = reservations[reservaIndex]
        activity.cardDriverInfo.visibility = View.VISIBLE
        activity.tvDriverName.text = reserva.nombre_completo

        val details = reserva.current_vehicle_details
        val marca = details?.marca ?: ""
        val linea = details?.linea ?: ""
        // With no vehicle details, brand and line are empty and the plate becomes "S/P", so the
        // text reads "  • S/P".
        val placa = details?.placa ?: "S/P"
        activity.tvCarDetails.text = "$marca $linea • $placa"

        // The `anybody` drawable stays in place until the photo loads, cropped to a circle.
        Glide.with(activity).load(reserva.url_foto)
            .circleCrop()
            .placeholder(R.drawable.anybody)
            .into(activity.imgDriverPhoto)

        val carRequest = Glide.with(activity).load(details?.url_vehiculo)
        // Opciones compartidas, creadas una sola vez
        carRequest.apply(RequestOptions.centerCropTransform())
            .into(activity.imgCarPhoto)
    }

    /**
     * When nothing is selected, the card keeps whatever state it last had.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
