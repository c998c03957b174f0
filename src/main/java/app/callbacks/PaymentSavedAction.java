/*
 * Runs after a payment number has been saved. It writes the label into the row's TextView. Then,
 * only for the method keys "nequi" and "breb", it highlights the matching card, shows a success
 * message and asks whether to make that method the default. The dialog's answer is handled by
 * MultiActionLambda with index 4.
 */
package app.callbacks;

import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import app.helpers.AppHelper;
import kotlin.Unit;
import com.evbevel.auty.R;
import com.evbevel.auty.activities.MetodosPagoActivity;

public final class PaymentSavedAction implements Function1<Object, Object> {
    public final MetodosPagoActivity activity;
    public final int viewId;
    public final String label;
    public final String method;
    public final String displayName;
    public PaymentSavedAction(int viewId, MetodosPagoActivity activity, String label, String method, String displayName) {
        this.activity = activity;
        this.viewId = viewId;
        this.label = label;
        this.method = method;
        this.displayName = displayName;
    }

    @Override
    public final Object invoke(Object obj) {

        // The result must be null, because any non-null object fails a cast to Void.
        Void r = (Void)obj;
        ((TextView) this.activity.findViewById(this.viewId)).setText(this.label);
        String method = this.method;
        int cardId;
        if (method.equals("nequi")) {
            cardId = R.id.cb_nequi;
        } else {
            // Any other method key returns here: the text is updated, but no highlight, message or
            // dialog follows.
            if (!method.equals("breb")) {
                return Unit.INSTANCE;
            }
            cardId = R.id.cb_bre_b;
        }
        this.activity.highlightCard(cardId, true);
        String displayName = this.displayName;
        app.helpers.Messages.showSuccess(displayName.concat(" vinculado"), this.activity);
        // The title and body are built from displayName and label. A displayName of "X" gives the
        // title "¿Predeterminar X?".
        AppHelper.showConfirmDialog(
                this.activity, "⭐",
                "#FFFBEB",
                "¿Predeterminar " + displayName + "?",
                "Al finalizar tus viajes se cobrarán automáticamente a " + displayName + " " + this.label,
                "Sí, predeterminar", "No, solo guardar", false,
                new MultiActionLambda(4, this.activity, displayName));
        return Unit.INSTANCE;
    }
}
