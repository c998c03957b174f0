/*
 * Updates the payment-methods screen after a save, choosing the steps by an action code fixed at
 * construction; the argument to invoke is ignored. Action 1 shows the label as the linked
 * Daviplata text, dims the Daviplata card and confirms direct-to-driver use. Actions 0 and 2 make
 * the label the selected method and refresh the selection. Any other code only shows the label and
 * a short confirmation.
 */
package app.callbacks;

import android.graphics.Color;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.evbevel.auty.R;
import com.evbevel.auty.activities.MetodosPagoActivity;

import kotlin.jvm.functions.Function1;

public final class PaymentUpdateCallback implements Function1<Object, Object> {
    public final int action;
    public final MetodosPagoActivity activity;
    public final String label;

    @Override
    public final Object invoke(Object obj) {
        switch (this.action) {
            case 1:
                ((TextView) this.activity.findViewById(R.id.txtDaviplataLinked)).setText(this.label);
                final MaterialCardView materialCardView = (MaterialCardView) this.activity.findViewById(R.id.cardDaviplata);
                // When the card is missing, only the styling is skipped, and the success message
                // still shows.
                if (materialCardView != null) {
                    materialCardView.setAlpha(0.6f);
                    materialCardView.setStrokeColor(Color.parseColor("#E0E0E0"));
                    materialCardView.setStrokeWidth(1);
                }
                app.helpers.Messages.showSuccess("Daviplata guardado. Disponible como pago directo al conductor.", this.activity);
                break;
            case 0:
            case 2:
                // The selected method is set before the refresh, so the refresh can read the new
                // label.
                this.activity.selectedMethod = this.label;
                this.activity.refreshPaymentSelection();
                app.helpers.Messages.showSuccess(this.label.concat(" es tu método predeterminado"), this.activity);
                break;
            default:
                ((TextView) this.activity.findViewById(R.id.txtDaviplataLinked)).setText(this.label);
                app.helpers.Messages.showSuccess("Daviplata guardado", this.activity);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

    public PaymentUpdateCallback(MetodosPagoActivity metodosPagoActivity, String str, int i) {
        this.action = i;
        this.activity = metodosPagoActivity;
        this.label = str;
    }
}
