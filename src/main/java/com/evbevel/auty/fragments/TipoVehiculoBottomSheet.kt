/*
 * Shows a sheet of vehicle-type cards, sizes it to 75% of the screen and opens it expanded.
 * onViewCreated gives each card listed in vehicleTypes its own OptionClickListener, built from
 * this fragment, the root view, the card id, the name, the emoji and 1. The listener property
 * falls back to a BookingUpdateCallback built with 0 on the host activity, which throws if that
 * host is not an AppCompatActivity.
 */
package com.evbevel.auty.fragments

import app.callbacks.BookingUpdateCallback

import app.ui.OptionClickListener

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.evbevel.auty.R

/**
 * Bottom sheet for choosing the vehicle type. The listener passed in gets the choice through
 * OptionClickListener.
 */
class TipoVehiculoBottomSheet(
    listener: BookingUpdateCallback? = null
) : BottomSheetDialogFragment() {

    // A sheet that the system rebuilds has no listener passed in; the choice then goes to its host screen.
    val listener by lazy { listener ?: BookingUpdateCallback(requireActivity() as AppCompatActivity, 0) }

    /**
     * attachToRoot is false because the dialog fragment places the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_tipo_vehiculo, container, false)
    }

    override fun onStart() {
        super.onStart()
        // as? gives null for a dialog of another type, and both ?. assignments below are then
        // skipped.
        val bottomSheet = dialog as? com.google.android.material.bottomsheet.BottomSheetDialog
        val behavior = bottomSheet?.behavior

        // peekHeight al 75% de la pantalla y hoja expandida
        val screenHeight = resources.displayMetrics.heightPixels
        // 75% of the display height in pixels, truncated: a 2000 px screen gives a 1500 px peek,
        // and setting the state to expanded then opens the sheet fully.
        behavior?.peekHeight = (screenHeight * 0.75).toInt()
        behavior?.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A card id with no view in the layout is skipped through ?.. The final argument 1 is
        // passed unchanged, while MotivoGruaBottomSheet passes 0.
        vehicleTypes.forEach { (id, name, emoji) ->
            view.findViewById<MaterialCardView>(id)
                ?.setOnClickListener(
                    OptionClickListener(this, view, id, name, emoji, 1)
                )
        }
    }

    companion object {
        private const val ID_TAXI                = R.id.optionTaxi
        private const val ID_AUTOMOVIL           = R.id.optionAutomovil
        private const val ID_MOTOCICLETA         = R.id.optionMotocicleta
        private const val ID_CAMIONETA           = R.id.optionCamioneta
        private const val ID_PESADO              = R.id.optionPesado
        private const val ID_BUS                 = R.id.optionBus
        private const val ID_FURGON              = R.id.optionFurgon
        private const val ID_LUJO                = R.id.optionLujo
        private const val ID_CUATRIMOTO          = R.id.optionCuatrimoto
        private const val ID_MAQUINARIA_PESADA   = R.id.optionMaquinariaPesada

        /**
         * Each entry pairs a card id with the name and emoji its listener receives. Motocicleta
         * and Cuatrimoto share the same emoji, so only the name tells those two apart.
         */
        val vehicleTypes = listOf(
            Triple(ID_TAXI,                "Taxi",                  "🚕"),
            Triple(ID_AUTOMOVIL,           "Vehículo Liviano", "🚗"),
            Triple(ID_MOTOCICLETA,         "Motocicleta",           "🏍️"),
            Triple(ID_CAMIONETA,           "Camioneta",             "🚙"),
            Triple(ID_PESADO,              "Vehículo Pesado",        "🚛"),
            Triple(ID_BUS,                 "Bus / Buseta",           "🚌"),
            Triple(ID_FURGON,              "Furgón / Van",           "🚐"),
            Triple(ID_LUJO,                "Vehículo de Lujo",       "🏎️"),
            Triple(ID_CUATRIMOTO,          "Cuatrimoto / ATV",       "🏍️"),
            Triple(ID_MAQUINARIA_PESADA,   "Maquinaria pesada",      "🚜")
        )
    }
}
