package app.callbacks

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.evbevel.auty.activities.ProgramandoActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Stores the picked time in the trip calendar and shows it in the time label. */
class TimeSetListener(private val activity: ProgramandoActivity) : TimePickerDialog.OnTimeSetListener {
    /**
     * Only the hour and minute change, and the calendar keeps whatever date it already holds.
     */
    override fun onTimeSet(picker: TimePicker, selectedHour: Int, selectedMinute: Int) {
        activity.calendar
            .set(Calendar.HOUR_OF_DAY, selectedHour)
        activity.calendar
            .set(Calendar.MINUTE, selectedMinute)
        // Gives 12-hour time with an AM/PM marker in the device locale, upper-cased afterwards.
        // For example, 20:05 shows as "08:05 PM" in an English locale.
        val fmt = SimpleDateFormat("hh:mm a", Locale.getDefault())
        var timeStr = fmt.format(activity.calendar.time)
        timeStr = timeStr.uppercase(Locale.ROOT)
        activity.tvTime.text = timeStr
        // Marks the time as chosen, then refreshes the suggested price.
        activity.hasTime = true
        activity.updateSuggestedPrice()
    }
}
