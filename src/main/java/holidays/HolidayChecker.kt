package holidays

import java.util.Calendar

/**
 * Colombia's public holidays: the fixed ones, the ones moved to the next Monday, and those
 * counted from Easter Sunday (Thursday and Friday before it; Mondays 43, 64 and 71 days after).
 */
object HolidayChecker {
    private val fixed = listOf(1 to 1, 5 to 1, 7 to 20, 8 to 7, 12 to 8, 12 to 25)
    private val movedToMonday = listOf(1 to 6, 3 to 19, 6 to 29, 8 to 15, 10 to 12, 11 to 1, 11 to 11)

    @JvmStatic
    fun isHoliday(cal: Calendar): Boolean {
        // Only the year and the day of the year are compared, so the time of day in cal plays no
        // part.
        val year = cal.get(Calendar.YEAR)
        val day = cal.get(Calendar.DAY_OF_YEAR)
        // clear() drops the current time fields, and month - 1 matches Calendar's zero-based
        // months.
        fun date(month: Int, dayOfMonth: Int) = Calendar.getInstance().apply { clear(); set(year, month - 1, dayOfMonth) }
        // A date that already falls on a Monday is left unchanged.
        fun nextMonday(c: Calendar) = c.apply { while (get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) add(Calendar.DAY_OF_YEAR, 1) }
        val easter = easterSunday(year)
        val days = fixed.map { date(it.first, it.second) } +
            movedToMonday.map { nextMonday(date(it.first, it.second)) } +
            listOf(-3, -2, 43, 64, 71).map { offset -> (easter.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, offset) } }
        return days.any { it.get(Calendar.DAY_OF_YEAR) == day }
    }

    /** Gregorian Easter Sunday (the anonymous Gregorian computus). */
    private fun easterSunday(year: Int): Calendar {
        // Worked for 2024: a=10, b=20, c=24, g=6, h=4, l=5, m=0, giving month 3 and day 31 (31
        // March).
        val a = year % 19
        val b = year / 100
        val c = year % 100
        val g = (b - (b + 8) / 25 + 1) / 3
        val h = (19 * a + b - b / 4 - g + 15) % 30
        val l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7
        val m = (a + 11 * h + 22 * l) / 451
        val month = (h + l - 7 * m + 114) / 31
        val dayOfMonth = (h + l - 7 * m + 114) % 31 + 1
        return Calendar.getInstance().apply { clear(); set(year, month - 1, dayOfMonth) }
    }
}
