package app.icons

import com.evbevel.auty.R

/** The drawable shown for each service key of the quick chooser. */
object ServiceIcons {
    /**
     * Any key other than "grua" or "mudanza" gets the car icon.
     */
    @JvmStatic
    fun forService(key: String): Int = when (key) {
        "grua" -> R.drawable.ic_grue
        "mudanza" -> R.drawable.ic_mudanza
        else -> R.drawable.ic_car
    }
}
