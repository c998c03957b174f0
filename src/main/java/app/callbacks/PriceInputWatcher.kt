/*
 * Reformats an editable field as the user types: it uppercases the text, removes spaces and
 * dashes, and puts one space after the third character.
 */
package app.callbacks

import android.text.Editable
import android.text.TextWatcher

class PriceInputWatcher : TextWatcher {

        private var updating = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // The replace call below fires afterTextChanged again, so the updating flag makes that
            // nested call return at once instead of looping.
            if (updating) return
            updating = true

            val raw = s.toString().uppercase().replace(" ", "").replace("-", "")

            // Uppercase, strip spaces and dashes, then separate the first three characters ("ABC 123")
            val formatted = when {
                raw.length <= 3 -> raw
                else -> "${raw.substring(0, 3)} ${raw.substring(3)}"
            }

            if (s != null) {
                // The whole content is replaced, so "abc-123" becomes "ABC 123".
                s.replace(0, s.length, formatted)
            }

            updating = false
        }
    }
