package haptics

import android.os.VibrationEffect
import androidx.annotation.RequiresApi

/** The app's short buzz (150 ms at the default strength), for a new offer or a confirmed tap. */
object HapticEffects {
    /**
     * VibrationEffect exists only from API 26, so callers on older releases need another path.
     */
    @JvmStatic
    @RequiresApi(26)
    fun offerEffect(): VibrationEffect = VibrationEffect.createOneShot(150L, VibrationEffect.DEFAULT_AMPLITUDE)
}
