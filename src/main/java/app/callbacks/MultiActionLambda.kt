package app.callbacks

import com.evbevel.auty.activities.MetodosPagoActivity

/** A confirm dialog's action. Kind 4: the method just linked becomes the client's default. */
class MultiActionLambda(private val kind: Int, private val owner: Any, private val payload: Any) : () -> Unit {
    /**
     * kind is not read. owner must be MetodosPagoActivity and payload the method id.
     */
    override fun invoke() {
        (owner as MetodosPagoActivity).saveDefaultMethod(payload as String)
    }
}
