/*
 * On a long press, builds a bottom sheet in code and shows it: a drag handle, a title and
 * subtitle, then three service cards added through MapaActivity.addServiceCard. Each card gets a
 * ServiceChooserAction holding the sheet and an index: 0 for taxi, 1 for mudanza and 2 for grúa.
 */
package app.callbacks;

import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.icons.ServiceIcons;

import com.evbevel.auty.activities.MapaActivity;

public final class ServicePickerLongClickListener implements View.OnLongClickListener {
    public final MapaActivity activity;

    public ServicePickerLongClickListener(MapaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        MapaActivity activity = this.activity;
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
        // Sizes are written in dp and multiplied by screen density; at density 2.0, pad is 32 px
        // and pad24 is 40 px.
        float d = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d), pad24 = (int) (20 * d);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad24, pad, pad24, pad24);
        // Handle bar
        View handle = new View(activity);
        // A centred 40 by 4 dp bar with pad below it, which is 80 by 8 px at density 2.0.
        LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams((int) (40 * d), (int) (4 * d));
        hlp.gravity = Gravity.CENTER_HORIZONTAL;
        hlp.bottomMargin = pad;
        handle.setLayoutParams(hlp);
        handle.setBackgroundColor(0x33000000);
        root.addView(handle);
        // Title
        TextView title = new TextView(activity);
        title.setText("¿Qué servicio quieres?");
        title.setTextSize(16);
        // Keeps the current typeface family and only adds bold.
        title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
        title.setTextColor(android.graphics.Color.parseColor("#0F172A"));
        title.setPadding(0, 0, 0, (int) (4 * d));
        root.addView(title);
        TextView sub = new TextView(activity);
        sub.setText("Salta el menú y pide directo desde aquí");
        sub.setTextSize(12);
        sub.setTextColor(android.graphics.Color.parseColor("#94A3B8"));
        sub.setPadding(0, 0, 0, pad);
        root.addView(sub);
        // Taxi card
        MapaActivity.addServiceCard(root, activity, d, ServiceIcons.forService("taxi"), "Taxi", "Carrera estándar", new ServiceChooserAction(activity, sheet, activity, 0));
        // Mudanza card
        MapaActivity.addServiceCard(root, activity, d, ServiceIcons.forService("mudanza"), "Mudanza", "Casa, oficina, muebles", new ServiceChooserAction(activity, sheet, activity, 1));
        // Grúa card
        MapaActivity.addServiceCard(root, activity, d, ServiceIcons.forService("grua"), "Grúa", "Asistencia vehicular 24h", new ServiceChooserAction(activity, sheet, activity, 2));
        // The content must be set before show so the sheet opens with the built layout.
        sheet.setContentView(root);
        sheet.show();
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
