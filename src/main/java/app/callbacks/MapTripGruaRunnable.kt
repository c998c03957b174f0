package app.callbacks

import com.evbevel.auty.activities.MapTripGruaActivity

class MapTripGruaRunnable(val activity: MapTripGruaActivity, val mode: Int) : Runnable {
	override fun run() {


			// Mode 0 shrinks the pulse view back over 180 ms. Any other mode draws the route
			// polylines.
			when (mode) {
				// Scale the view back to its normal size
				0 -> {

        activity.binding.pulseView.animate()
            .scaleX(1f).scaleY(1f)
            .setDuration(180L)
            .start()
    		}
				// Draw the route if it is not drawn yet
				else -> {

        // This guard keeps the polylines from being drawn a second time.
        if (activity.routeLine == null) activity.drawRoutePolylines()
    		}
		}
	}
}
