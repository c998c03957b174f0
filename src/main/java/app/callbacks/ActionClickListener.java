/*
 * Click listener that calls the stored CardDeleteAction's invoke on every click; kind 0 and every
 * other kind reach the same call, so the kind value does not change the outcome.
 */
package app.callbacks;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final CardDeleteAction action;
    public final int kind;

    public ActionClickListener(CardDeleteAction action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        CardDeleteAction action = this.action;
        switch (kind) {
            case 0:
                action.invoke();
                break;
            default:
                action.invoke();
                break;
        }
    }
}
