/*
 * Holds a text view id, a replacement text and a name, all fixed at construction, and runs as a
 * one-argument Kotlin function whose argument is ignored; each call rewrites the view, shows a
 * success message and returns Unit.
 */
package app.callbacks;

import com.evbevel.auty.activities.MetodosPagoActivity;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class PaymentLinkedCallback implements Function1<Object, Object> {
    public final MetodosPagoActivity activity;
    public final int textViewId;
    public final String text;
    public final String name;

    public PaymentLinkedCallback(MetodosPagoActivity activity, int textViewId, String text, String name) {
        this.activity = activity;
        this.textViewId = textViewId;
        this.text = text;
        this.name = name;
    }

    /**
     * textViewId must name a TextView in the activity's current layout, otherwise the lookup or
     * the cast fails.
     */
    @Override
    public final Object invoke(Object p0) {
        // Updates the text view with the given text, then passes the name with " vinculado"
        // appended to Messages.showSuccess.
        ((android.widget.TextView) activity.findViewById(textViewId)).setText(text);
        app.helpers.Messages.showSuccess(name.concat(" vinculado"), activity);
        return Unit.INSTANCE;
    }
}
