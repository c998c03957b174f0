package com.evbevel.auty.fragments

import app.callbacks.BookingUpdateCallback

import app.ui.OptionClickListener

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.evbevel.auty.R

/**
 * Bottom sheet for choosing the tow reason. The listener passed in gets the choice through
 * OptionClickListener.
 */
class MotivoGruaBottomSheet(
    listener: BookingUpdateCallback? = null
) : BottomSheetDialogFragment() {

    // A sheet that the system rebuilds has no listener passed in; the choice then goes to its host screen.
    val listener by lazy { listener ?: BookingUpdateCallback(requireActivity() as AppCompatActivity, 1) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_motivo_grua, container, false)
    }

    override fun onStart() {
        super.onStart()

        // 1. Forzar la altura directamente en la ventana del Dialog
        dialog?.window?.let { window ->
            val layoutParams = window.attributes
            // Ocupar el 70% de la pantalla
            layoutParams.height = (resources.displayMetrics.heightPixels * 0.70).toInt()
            window.attributes = layoutParams
        }

        // 2. Configuración del comportamiento (Asegurarse de que se expanda al máximo)
        (dialog as? BottomSheetDialog)?.let {
            val bottomSheet = it.behavior
            // peekHeight a la misma altura que la ventana
            bottomSheet.peekHeight = (resources.displayMetrics.heightPixels * 0.70).toInt()
            bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each reason card gets an OptionClickListener with the last argument set to 0.
        // TipoVehiculoBottomSheet passes 1, so that argument tells the two sheets apart.
        reasons.forEach { (id, name, emoji) ->
            view.findViewById<MaterialCardView>(id)
                ?.setOnClickListener(
                    OptionClickListener(this, view, id, name, emoji, 0)
                )
        }
    }

    companion object {
        private const val ID_AVERIA             = R.id.optionAveria
        private const val ID_ACCIDENTE          = R.id.optionAccidente
        private const val ID_LLANTA             = R.id.optionLlanta
        private const val ID_BATERIA            = R.id.optionBateria
        private const val ID_SIN_COMBUSTIBLE    = R.id.optionSinCombustible
        private const val ID_MAL_ESTACIONADO    = R.id.optionMalEstacionado
        private const val ID_OTRO               = R.id.optionOtroMotivo

        /**
         * The card id, the name passed to the listener, and the emoji. The order here is the order
         * in which listeners are bound.
         */
        val reasons = listOf(
            Triple(ID_AVERIA,         "Avería mecánica",       "🔧"),
            Triple(ID_ACCIDENTE,      "Accidente de tránsito", "🚨"),
            Triple(ID_LLANTA,         "Llanta pinchada/estallada", "🛞"),
            Triple(ID_BATERIA,        "Batería descargada",    "🔋"),
            Triple(ID_SIN_COMBUSTIBLE,"Sin combustible",       "⛽"),
            Triple(ID_MAL_ESTACIONADO,"Mal estacionado",       "🅿️"),
            Triple(ID_OTRO,           "Otro motivo",           "💬")
        )
    }
}
