package helpers

import android.os.Handler
import android.widget.TextView
import app.callbacks.SplashNavigationAction
import kotlin.jvm.internal.Ref

/** The splash text typed one character every 60 ms; once it is whole, onFinished runs. */
class SplashTypingRunnable(
    private val index: Ref.IntRef,
    private val text: String,
    private val textView: TextView,
    private val handler: Handler,
    private val onFinished: SplashNavigationAction
) : Runnable {
    /**
     * index is shared through Ref.IntRef, so the count survives each repost of this same runnable.
     * With text "Hi", the view shows "H" at once, "Hi" 60 ms later, and onFinished runs 60 ms
     * after that. Empty text finishes on the first run.
     */
    override fun run() {
        if (index.element < text.length) {
            textView.text = text.substring(0, ++index.element)
            handler.postDelayed(this, 60L)
        } else {
            onFinished.invoke()
        }
    }
}
