package app.ui

import android.view.View
import com.evbevel.auty.fragments.MotivoGruaBottomSheet
import com.evbevel.auty.fragments.TipoVehiculoBottomSheet
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** One option card of the tow sheets: kind 0 a reason, kind 1 a vehicle type; the choice and its emoji go to the sheet's listener and the sheet closes. */
class OptionClickListener(
    val sheet: BottomSheetDialogFragment,
    val view: View,
    val id: Int,
    val name: String,
    val emoji: String,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Any kind other than 0 is cast to a vehicle-type sheet, so the kind must match the
            // sheet passed in or the cast throws.
            0 -> (sheet as MotivoGruaBottomSheet).listener(name, emoji)
            else -> (sheet as TipoVehiculoBottomSheet).listener(name, emoji)
        }
        // Dismissed only after the listener has the choice.
        sheet.dismiss()
    }
}
