/*
 * Lets Delete in an empty OTP box step back to the previous box and clear it, so one keystroke
 * erases the digit before.
 */
package app.callbacks

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

class OtpBackspaceListener(
    private val currentField: EditText,
    private val index: Int,
    private val otpFields: List<EditText>
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            // The first box, or a box that still has text, returns false and leaves deletion to
            // the EditText itself.
            if (currentField.text.isEmpty() && index > 0) {
                val prev = otpFields[index - 1]
                prev.requestFocus()
                prev.text?.clear()
                return true
            }
        }
        return false
    }
}
