/*
 * Handles a long press on a saved-address entry of the map screen by opening a Material list
 * dialog with two actions, editing and deleting the address, whose clicks go to a
 * DialogClickListener built with the activity and the same address type.
 */
package app.callbacks;

import android.view.View;

import com.evbevel.auty.activities.MapaActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class AddressLongClickListener implements View.OnLongClickListener {

    public final MapaActivity activity;

    public final String addressType;

    public AddressLongClickListener(MapaActivity mapaActivity, String str) {
        this.activity = mapaActivity;
        this.addressType = str;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        int defaultState = MapaActivity.DEFAULT_STATE;
        MapaActivity mapaActivity = this.activity;
        mapaActivity.getClass();
        String str = this.addressType;
        // Any type other than exactly "casa" gets the "Trabajo" title, since equals is
        // case-sensitive; a null type throws here.
        String title = str.equals("casa") ? "Casa" : "Trabajo";
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mapaActivity);
        builder.setTitle(title);
        DialogClickListener dialogClickListener = new DialogClickListener(1, mapaActivity, str);
        String[] items = {"Editar dirección", "Eliminar"};
        builder.setItems(items, dialogClickListener);
        builder.create().show();
        // Returning true marks the long click as handled.
        return true;
    }
}
