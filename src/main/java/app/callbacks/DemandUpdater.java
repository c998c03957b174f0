/*
 * Publishes one demand snapshot of eight time slots. It broadcasts the values in-process under
 * DEMANDA_READY, then paints the activity's header, eight bars and advice text where those views
 * exist. Bar heights are scaled against the largest slot, and each bar grows from a minimum height
 * with a staggered animation. It touches views and starts animators, so it must run on the main
 * thread.
 */
package app.callbacks;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evbevel.auty.R;

/** Actualiza las barras de demanda y difunde DEMANDA_READY. */
public final class DemandUpdater implements Runnable {

    public final com.evbevel.auty.activities.MapaActivity activity;
    public final int[] franjas;
    public final String consejo;
    public final String[] etiquetas;
    public final String nivel;
    public final int color;
    public final int franjaActual;
    public final int pctActual;

    public DemandUpdater(com.evbevel.auty.activities.MapaActivity activity, int[] franjas, String consejo,
                                String[] etiquetas, String nivel, int color, int franjaActual, int pctActual) {
        this.activity = activity;
        this.franjas = franjas;
        this.consejo = consejo;
        this.etiquetas = etiquetas;
        this.nivel = nivel;
        this.color = color;
        this.franjaActual = franjaActual;
        this.pctActual = pctActual;
    }

    @Override
    public final void run() {
        // Broadcast con los datos de demanda
        android.content.Intent i = new android.content.Intent("com.example.app.DEMANDA_READY");
        i.putExtra("franjasData", franjas);
        i.putExtra("etiquetas", etiquetas);
        i.putExtra("nivelDemanda", nivel);
        i.putExtra("colorDemanda", color);
        i.putExtra("consejo", consejo);
        i.putExtra("franjaActual", franjaActual);
        i.putExtra("pctActual", pctActual);
        // LocalBroadcastManager delivers only to receivers registered inside this app process.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
        // Actualizar header
        android.widget.TextView tvLabel = activity.findViewById(R.id.tvDemandaLabel);
        if (tvLabel != null) {
            tvLabel.setText(nivel);
            tvLabel.setTextColor(color);
        }
        // Max valor para escalar (ocho franjas)
        int max = franjas[0];
        for (int k = 1; k <= 7; k++) {
            if (max < franjas[k]) max = franjas[k];
        }
        // Clamping max to at least 1 avoids dividing by zero when every slot is zero; each bar
        // then falls back to the minimum height.
        if (max < 1) max = 1;
        // Converts dp to pixels with the screen density; at density 2.0, 60 dp gives 120 px and 4
        // dp gives 8 px.
        final int BAR_MAX_H_PX = (int)(60 * activity.getResources().getDisplayMetrics().density);
        final int BAR_MIN_H_PX = (int)(4  * activity.getResources().getDisplayMetrics().density);
        int[] barIds = {R.id.bar0,R.id.bar1,R.id.bar2,R.id.bar3,R.id.bar4,R.id.bar5,R.id.bar6,R.id.bar7};
        int i2 = 0;
        for (int id : barIds) {
            View bar = activity.findViewById(id);
            if (bar != null) {
                // Example: franjas[i2] = 30 and max = 40 give ratio 0.75, so with a 120 px maximum
                // h = 90 px; a value of 0 gives 0 and is raised to the minimum.
                float ratio = (float) franjas[i2] / max;
                int h = (int)(BAR_MAX_H_PX * ratio);
                if (h < BAR_MIN_H_PX) h = BAR_MIN_H_PX;
                // Color: franja actual siempre acento; otras según nivel
                int barColor;
                // Other slots are banded by ratio: 0.7 and up uses barAlta, 0.4 and up uses
                // barMedia, and anything lower uses barBaja.
                if (i2 == franjaActual) barColor = color;
                else if (ratio >= 0.7f) barColor = ContextCompat.getColor(activity, R.color.barAlta);
                else if (ratio >= 0.4f) barColor = ContextCompat.getColor(activity, R.color.barMedia);
                else                    barColor = ContextCompat.getColor(activity, R.color.barBaja);
                bar.setBackgroundColor(barColor);
                // Animar altura: de BAR_MIN_H_PX hasta h
                android.animation.ValueAnimator anim = android.animation.ValueAnimator.ofInt(BAR_MIN_H_PX, h);
                anim.setDuration(600);
                // Each bar starts 60 ms after the previous one, so bar 7 begins 420 ms in.
                anim.setStartDelay(i2 * 60);
                anim.setInterpolator(new android.view.animation.DecelerateInterpolator());
                anim.addUpdateListener(new AnimatorUpdateHandler(bar, 7));
                anim.start();
            }
            // i2 advances even when a bar view is missing, which keeps each later view matched to
            // its own slot.
            i2++;
        }
        // Actualizar nivel y consejo
        android.widget.TextView tvNivel = activity.findViewById(R.id.tvDemandaNivel);
        if (tvNivel != null) { tvNivel.setText(nivel); tvNivel.setTextColor(color); }
        android.widget.TextView tvCons = activity.findViewById(R.id.tvDemandaConsejo);
        if (tvCons != null) tvCons.setText(consejo);
    }
}
