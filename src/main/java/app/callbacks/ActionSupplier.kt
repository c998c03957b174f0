/*
 * Wraps several zero-argument actions behind one function object, picked by an integer type code.
 * invoke casts the owner to the type that case expects, then either runs a side effect and returns
 * Unit or null, or builds and returns a value such as a holder, the owner or an iterator.
 */
package app.callbacks

import androidx.activity.ComponentActivity
import app.helpers.MapHolder
import com.evbevel.auty.R
import com.evbevel.auty.activities.BaseMapActivity
import com.evbevel.auty.activities.MetodosPagoActivity
import com.evbevel.auty.activities.VerificarCorreoActivity

internal class ActionSupplier(private val owner: Any, private val type: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (type) {
            0 -> return MapHolder(owner as BaseMapActivity)
            1 -> {
                (owner as MetodosPagoActivity).showLinkDialog(R.id.daviplataSection, "Daviplata", "daviplata")
                return Unit
            }

            2 -> {
                (owner as VerificarCorreoActivity).finish()
                return Unit
            }

            3 -> return owner
            4 -> {
                (owner as ComponentActivity).reportFullyDrawn()
                return null
            }

            // Code 5 needs an array owner, and every code not listed above falls to the Iterable
            // branch; an owner of the wrong type throws ClassCastException.
            5 -> return (owner as Array<*>).iterator()
            else -> return (owner as Iterable<*>).iterator()
        }
    }
}
