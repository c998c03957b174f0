/*
 * Handles clicks on the payment methods screen, with one listener class per button and the index
 * fixed at construction choosing the action. Index 0 closes the screen, and 1 selects cash as the
 * default. Indexes 2 to 4 read the number shown in that row's TextView and either offer options
 * for the stored number or open a dialog to link one. Any other index opens the add-card screen
 * for a result.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.helpers.AppHelper;
import com.evbevel.auty.R;
import com.evbevel.auty.activities.AgregarTarjetaActivity;
import com.evbevel.auty.activities.MetodosPagoActivity;

public final class PaymentMethodClickListener implements View.OnClickListener {
    public final int index;
    public final MetodosPagoActivity activity;
    public PaymentMethodClickListener(MetodosPagoActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MetodosPagoActivity metodosPagoActivity = this.activity;
        switch (this.index) {
            case 0: {
                metodosPagoActivity.finish();
                return;
            }
            case 1: {
                MetodosPagoActivity.selectDefaultMethod(this.activity, "Efectivo");
                return;
            }
            case 2: {
                String savedNum = ((TextView) metodosPagoActivity.findViewById(R.id.tv_nequi)).getText().toString();
                // A displayed text of at least 10 characters counts as a stored number. A 10-digit
                // value shows the options, while anything shorter opens the link dialog.
                if (savedNum.length() >= 10) {
                    metodosPagoActivity.showCardOptions("Nequi", "nequi", R.id.tv_nequi, savedNum);
                    return;
                } else {
                    metodosPagoActivity.showLinkDialog(R.id.tv_nequi, "Nequi", "nequi");
                    return;
                }
            }
            case 3: {
                metodosPagoActivity = this.activity;
                TextView tv = (TextView) metodosPagoActivity.findViewById(R.id.tv_daviplata);
                String number = tv.getText().toString();
                // Unlike the other two number rows, a stored number here brings up an
                // informational confirm dialog rather than the card options. Its action is
                // ActionSupplier(activity, 1).
                if (number.length() >= 10) {
                    AppHelper.showConfirmDialog(metodosPagoActivity, "\uD83D\uDCB8", "#EFF6FF", "Daviplata", "El cobro automático con Daviplata estará disponible próximamente.\n\nPor ahora puedes guardarlo para usarlo como pago directo al conductor.", "Editar número", "Cerrar", false, (kotlin.jvm.functions.Function0) new ActionSupplier(metodosPagoActivity, 1));
                    return;
                } else {
                    metodosPagoActivity.showLinkDialog(R.id.tv_daviplata, "Daviplata", "daviplata");
                    return;
                }
            }
            case 4: {
                String savedNum = ((TextView) metodosPagoActivity.findViewById(R.id.tv_bre_b)).getText().toString();
                if (savedNum.length() >= 10) {
                    metodosPagoActivity.showCardOptions("Bre-B", "breb", R.id.tv_bre_b, savedNum);
                    return;
                } else {
                    metodosPagoActivity.showLinkDialog(R.id.tv_bre_b, "Bre-B", "breb");
                    return;
                }
            }
            default: {
                // The result comes back to the activity's onActivityResult with request code 1001.
                metodosPagoActivity.startActivityForResult(new Intent(metodosPagoActivity, AgregarTarjetaActivity.class), 1001);
                return;
            }
        }
    }
}
