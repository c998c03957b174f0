package app.callbacks

import com.evbevel.auty.activities.SolicitudActivity

/**
 * Fades the card out over 500 ms, then hands off to SolicitudUiTask mode 7.
 */
internal fun fadeSolicitudCard(activity: SolicitudActivity) {
    activity.binding.cardView.animate().alpha(0f).setDuration(500).withEndAction(SolicitudUiTask(activity, 7)).start()
}
