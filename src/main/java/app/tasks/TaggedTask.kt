package app.tasks

import app.payment.WompiPaymentManager
import kotlin.jvm.internal.Ref

/**
 * The pending payment sheet's status line: once a second it shows how long the gateway has been
 * waited for, until the sheet's poll is replaced or cleared.
 */
class TaggedTask(private val kind: Int, private val manager: WompiPaymentManager, private val counter: Ref.IntRef) : Runnable {
    override fun run() {
        // A replaced or cleared poll stops here, since only the current one reposts.
        if (manager.pollRunnable !== this) return
        // The counter is shown and then incremented, so the first line shows its starting value.
        manager.statusView?.text = "Esperando confirmación... ${counter.element++}s"
        manager.timeoutHandler.postDelayed(this, 1000L)
    }
}
