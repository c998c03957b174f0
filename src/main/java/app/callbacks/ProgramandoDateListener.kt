/*
 * Stores the date picked in the dialog on the scheduling screen, shows it formatted in Spanish and
 * recomputes the suggested price.
 */
package app.callbacks

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.evbevel.auty.activities.ProgramandoActivity
import java.text.SimpleDateFormat
import java.util.Locale

class ProgramandoDateListener(private val activity: ProgramandoActivity) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based like Calendar's, so month passes through unchanged; the
        // time-of-day fields keep their previous values.
        activity.calendar.set(year, month, dayOfMonth)
        activity.tvDate.text = SimpleDateFormat("dd MMM, yyyy", Locale("es", "ES")).format(activity.calendar.time)
        activity.hasDate = true
        // The calendar and hasDate are both updated before the price is recomputed.
        activity.updateSuggestedPrice()
    }
}
