/*
 * Forwards a view click to the stored MultiActionLambda; tipo 0 and every other value both just
 * call action.invoke().
 */
package app.callbacks;

public final class ActionClickListener3 implements android.view.View.OnClickListener {

    public final MultiActionLambda action;

    public final int tipo;

    public ActionClickListener3(MultiActionLambda action, int tipo) { this.action = action; this.tipo = tipo; }

    @Override
    public final void onClick(android.view.View v) {
        switch (tipo) {
            case 0 -> { action.invoke(); }
            default -> { action.invoke(); }
        }
    }
}
