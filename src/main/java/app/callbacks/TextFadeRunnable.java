/*
 * Swaps a TextView's text with a fade. Action 0 fades the view out over 200 ms and, when the fade
 * ends, runs a new instance with action 1; that instance sets the new text and fades the view back
 * in over 200 ms. As a result, the text changes only while the view is fully transparent.
 */
package app.callbacks;

import android.widget.TextView;

public final class TextFadeRunnable implements Runnable {

    public final int action;
    public final TextView val$tvSalud;
    public final String val$saludo;

    public TextFadeRunnable(TextView val$tvSalud, String val$saludo, int action) {
        this.action = action;
        this.val$tvSalud = val$tvSalud;
        this.val$saludo = val$saludo;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                val$tvSalud
                        .animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction(new TextFadeRunnable(val$tvSalud, val$saludo, 1))
                        .start();
                break;
            default:
                val$tvSalud.setText(val$saludo);
                val$tvSalud.animate().alpha(1f).setDuration(200).start();
        }
    }
}
