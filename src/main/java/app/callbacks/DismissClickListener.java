/*
 * Closes a bottom sheet dialog on click. Every tipo value, including any outside 0 to 7, ends in
 * dialog.dismiss(), so the listener behaves the same whichever screen created it.
 */
package app.callbacks;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissClickListener implements android.view.View.OnClickListener {
    public final BottomSheetDialog dialog;

    public final int tipo;

    /**
     * The listener keeps the dialog reference; a click after the dialog was already dismissed
     * calls dismiss again, which has no further effect.
     */
    public DismissClickListener(BottomSheetDialog dialog, int tipo) {
        this.dialog = dialog; this.tipo = tipo;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (tipo) {
            case 0 -> { int INITIAL_STATUS = com.evbevel.auty.activities.MapTripActivity.INITIAL_STATUS; dialog.dismiss(); }
            case 1 -> { int DEFAULT_ZERO = com.evbevel.auty.activities.MapTripGruaActivity.DEFAULT_ZERO; dialog.dismiss(); }
            case 2 -> { dialog.dismiss(); }
            case 3 -> { int DEFAULT_FLAG = com.evbevel.auty.activities.MapTripReservaActivity.DEFAULT_FLAG; dialog.dismiss(); }
            case 4 -> { int DEFAULT_FLAG = com.evbevel.auty.activities.MapTripReservaActivity.DEFAULT_FLAG; dialog.dismiss(); }
            case 5 -> { int DEFAULT_STATE = com.evbevel.auty.activities.MapaActivity.DEFAULT_STATE; dialog.dismiss(); }
            case 6 -> { dialog.dismiss(); }
            case 7 -> { dialog.dismiss(); }
            default -> { dialog.dismiss(); }
        }
    }
}
