package app.callbacks

import android.text.Editable
import android.text.TextWatcher
import com.evbevel.auty.activities.AgregarTarjetaActivity

/**
 * Formats the card number (field 0) or the expiry date (other values) as it
 * is typed and mirrors it on the card preview. The `updating` flag guards the
 * re-entrant setText calls.
 */
class CardInputWatcher(
    val activity: AgregarTarjetaActivity,
    val field: Int
) : TextWatcher {

    var updating = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // setText below fires this watcher again; the flag makes that nested call return at once.
        if (updating) return
        updating = true

        when (field) {
            0 -> {
                // Spaces are stripped before regrouping, so reformatting is stable. At most 16
                // digits are kept.
                val raw = s.toString().replace(" ", "").take(16)

                // Format in groups of 4
                val formatted = raw.chunked(4).joinToString(" ")

                activity.etNumero.setText(formatted)
                // The cursor is moved to the end because setText would otherwise reset it.
                activity.etNumero.setSelection(formatted.length)

                // Update preview number
                val display = formatted.padEnd(19, '•').take(19)
                activity.tvCardNumero.setText(if (raw.isEmpty()) "•••• •••• •••• ••••" else display)

                // Detect card type
                activity.tvCardLogo.setText(when {
                    raw.startsWith("4") -> "VISA"
                    raw.startsWith("5") -> "MASTERCARD"
                    // The checks run in order. Prefixes 34 and 37 are tested before 36, and none
                    // of them overlaps 4 or 5.
                    raw.startsWith("34") || raw.startsWith("37") -> "AMEX"
                    raw.startsWith("36") -> "DINERS"
                    else -> "•••"
                })
            }
            else -> {
                // Slashes are stripped first so an existing slash is not counted as a digit. e.g.
                // "1225" becomes "12/25", and "12" stays "12".
                val digits = s.toString().replace("/", "").take(4)
                val expFormatted = when {
                    digits.length > 2 -> "${digits.take(2)}/${digits.drop(2)}"
                    else -> digits
                }
                activity.etFecha.setText(expFormatted)
                activity.etFecha.setSelection(expFormatted.length)
                activity.tvCardFecha.setText(expFormatted.ifEmpty { "MM/AA" })
            }
        }

        updating = false
    }

}
