/*
 * Handles two kinds of events for the trip request screen. GeoFire query events place, move and
 * remove driver markers on the map. Places autocomplete results set the destination when mode is 2
 * and the origin for any other mode. Each driver has two markers, a halo kept in stopLabels and an
 * icon kept in stopCache, both keyed by the GeoFire key, so enter, move and exit events update
 * both in step. Once origin and destination are both known, a selection starts route optimization.
 * showRiskComparison then decides whether to offer a safer alternative route.
 */
package app.callbacks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import app.helpers.AppHelper
import app.helpers.RouteResult2
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.firebase.database.DatabaseError
import com.evbevel.auty.R
import com.evbevel.auty.activities.SolicitudActivity

class SolicitudListener(
    val activity: SolicitudActivity,
    val mode: Int
) : GeoQueryEventListener, PlaceSelectionListener {
	/**
	 * Both markers are added only while googleMap is non-null, and both sit at the same position.
	 * The halo's zIndex of 1 keeps it beneath the driver icon's zIndex of 3.
	 */
	override fun onKeyEntered(key: String?, location: GeoLocation?) {
		if (location != null && key != null) {
			val pos = LatLng(location.latitude, location.longitude)
			val j1 = activity.googleMap
			// Translucent halo drawn under the driver marker
			val m0 = if (j1 != null) j1.addMarker(MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(110, 110, Bitmap.Config.ARGB_8888).also {
				val canvas = Canvas(it)
				val pCircle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(30, 10, 120, 242) }
				// The bitmap is 110 px with its centre at 55. The outer disc has radius 54 and
				// alpha 30, and the inner disc has radius 36 and alpha 55. Where they overlap, the
				// centre looks denser.
				canvas.drawCircle(55f, 55f, 54f, pCircle)
				val pMid = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(55, 10, 120, 242) }
				canvas.drawCircle(55f, 55f, 36f, pMid)
			})).anchor(0.5f, 0.5f).flat(true).zIndex(1f)) else null
			if (m0 != null) {
				// Storing the halo under the GeoFire key lets onKeyExited and onKeyMoved find it
				// again.
				activity.stopLabels[key] = m0
			}
			val j2 = activity.googleMap
			val m = if (j2 != null) {
				// The drawable is decoded and scaled to 100×100 for each entered key. The 0.5
				// anchor centres the icon on the driver's position.
				val driverBitmap: Bitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_driver)
				val scaled = Bitmap.createScaledBitmap(driverBitmap, 100, 100, true)
				val icon = BitmapDescriptorFactory.fromBitmap(scaled)
				j2.addMarker(MarkerOptions().position(pos).title("Conductor disponible").icon(icon).anchor(0.5f, 0.5f).flat(true).zIndex(3f))
			} else null
			if (m != null) {
				// The tag lets the marker carry its GeoFire key.
				m.setTag(key)
				activity.stopCache[key] = m
			}
		}
	}
	
	/**
	 * Removes both markers from the map and from their caches. A key with no entry does nothing.
	 */
	override fun onKeyExited(key: String?) {
		if (key != null) {
			val marker = activity.stopCache.remove(key)
			marker?.remove()
			val marker2 = activity.stopLabels.remove(key)
			marker2?.remove()
		}
	}
	
	/**
	 * Moves the halo and the icon together. Keys that are not tracked are ignored.
	 */
	override fun onKeyMoved(key: String?, location: GeoLocation?) {
		if (key != null && location != null) {
			val pos = LatLng(location.latitude, location.longitude)
			val marker = activity.stopCache[key]
			marker?.setPosition(pos)
			val marker2 = activity.stopLabels[key]
			marker2?.setPosition(pos)
		}
	}
	
	/**
	 * GeoFire calls this after the initial set of keys has been reported, so the countdown starts
	 * only once the existing drivers are drawn.
	 */
	override fun onGeoQueryReady() {
		activity.startCountdown()
	}
	
	override fun onGeoQueryError(error: DatabaseError) {
		AppHelper.logger.logError("SolicitudActivity", error.toException())
	}
	
	override fun onPlaceSelected(place: Place) {
		when (mode) {
			2 -> {
				// The address falls back to the place name and then to fixed text. If the place
				// has no coordinates, destinationLatLng becomes null and the warning branch runs.
				val latLng = place.latLng
				activity.destinationLatLng = latLng
				activity.destinationAddress = place.address ?: place.name ?: "Destino Seleccionado"
				activity.binding.content.destinationText.text = activity.destinationAddress
				activity.binding.searchCard.visibility = View.GONE
				activity.addressResolved = true
				activity.binding.content.destinationLayout.visibility = View.VISIBLE
				val origenLatLng = activity.originLatLng
				val destinoLatLng = activity.destinationLatLng
				if (origenLatLng != null && destinoLatLng != null) {
					activity.showOriginMarker(origenLatLng)
					activity.startOptimization(origenLatLng, destinoLatLng)
				} else {
					app.helpers.Messages.showWarning("Asegurate de tener la ubicacion de origen.", activity)
				}
			}
			else -> {
				// The `!!` below assumes the selected origin place carries coordinates.
				val latLng = place.latLng
				activity.originLatLng = latLng
				activity.originAddress = place.address ?: place.name ?: "Ubicación seleccionada"
				activity.binding.content.originText.text = activity.originAddress
				val l0 = activity.originLatLng!!
				val j1 = activity.googleMap
				if (j1 != null) {
					// Animates over 1000 ms to zoom 16 with a 20° tilt on the new origin.
					j1.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(l0).zoom(16f).tilt(20f).build()), 1000, null)
				}
				val l0b = activity.originLatLng!!
				// Looks up the operative zone for the new origin. On success, ActivityCallback
				// receives the result and the origin; on failure, FailureHandler receives the
				// error.
				activity.tariffProvider.getOperativeZone().addOnSuccessListener(SuccessDispatcher(29, ActivityCallback(16, activity, l0b))).addOnFailureListener(FailureHandler(activity, 9))
				// If a destination was chosen earlier, the route is recomputed straight away from
				// the new origin.
				if (activity.destinationLatLng != null) {
					activity.addressResolved = true
					activity.binding.searchCard.visibility = View.GONE
					val l0c = activity.originLatLng!!
					activity.showOriginMarker(l0c)
					val origenLatLng = activity.originLatLng!!
					val destinoLatLng = activity.destinationLatLng!!
					activity.startOptimization(origenLatLng, destinoLatLng)
				}
			}
		}
	}
	
	override fun onError(status: Status) {
		when (mode) {
			2 -> {
				// A cancelled destination search resets the route and the destination UI
				if (status.statusCode == Status.RESULT_CANCELED.statusCode) {
					// Each polyline and marker is removed from the map before its field is nulled.
					// Nulling the field alone would leave it drawn.
					val outlinePolyline = activity.outlinePolyline
					outlinePolyline?.remove()
					val outerPolyline = activity.outerPolyline
					outerPolyline?.remove()
					val innerPolyline = activity.innerPolyline
					innerPolyline?.remove()
					val originMarker = activity.originMarker
					originMarker?.remove()
					val destinationMarker = activity.destinationMarker
					destinationMarker?.remove()
					// Clears the marker index, the cached routes and the stop views before
					// renderStops runs on the emptied state.
					activity.markersById.clear()
					activity.routeCache.clear()
					activity.binding.stopsContainer.removeAllViews()
					activity.addressResolved = false
					activity.binding.searchCard.visibility = View.VISIBLE
					activity.outlinePolyline = null
					activity.outerPolyline = null
					activity.innerPolyline = null
					activity.originMarker = null
					activity.destinationLatLng = null
					activity.routeDrawn = false
					activity.binding.content.searchingText.text = ""
					activity.binding.content.priceText.text = ""
					val f = activity.searchFragment
					// The autocomplete input is cleared only when the fragment's view exists.
					if (f != null && f.view != null) {
						(f.view!!.findViewById<View>(com.google.android.libraries.places.R.id.places_autocomplete_search_input) as TextView?)?.text = ""
					}
					activity.binding.content.destinationText.text = "Ingresa el destino"
					activity.binding.content.destinationLayout.visibility = View.GONE
					activity.renderStops()
				} else {
					// Destination errors other than cancellation are only logged and leave the
					// current state unchanged.
					android.util.Log.e("SolicitudActivity", "PLACES Error: $status")
				}
			}
			else -> {
				// All origin errors, including cancellation, are only logged and reset nothing.
				android.util.Log.e("SolicitudActivity", "PLACES Error Origen: $status")
			}
		}
	}
	
	/**
	 * Compares the fastest route with the safest one by risk score and duration.
	 */
	fun showRiskComparison(routeResult: RouteResult2) {
		// Returns early so the UI is not touched on an activity that is finishing or destroyed.
		if (activity.isFinishing || activity.isDestroyed) return
		val steps = routeResult.rutas
		// If either index is out of range, the method returns and no field changes.
		val pSinRiesgo = steps.getOrNull(routeResult.elegidaRapidaIdx) ?: return
		val pConRiesgo = steps.getOrNull(routeResult.elegidaSeguraIdx) ?: return
		// The fastest route's score and label go into pendingLatitude and demandLevel. The safer
		// route's score and label go into pendingLongitude and supplyLevel.
		activity.pendingLatitude = pSinRiesgo.riskScore
		activity.demandLevel = pSinRiesgo.riskLabel
		activity.pendingLongitude = pConRiesgo.riskScore
		activity.supplyLevel = pConRiesgo.riskLabel
		val nivelConRiesgo = activity.supplyLevel
		// The alternative is only offered when it is a different route with lower risk
		val huboCambio = routeResult.elegidaSeguraIdx != routeResult.elegidaRapidaIdx && !(pConRiesgo.riskScore >= pSinRiesgo.riskScore)
		// For example, fast index 0 with score 0.8 and safe index 1 with score 0.5 shows the card.
		// Equal scores, or the same index for both, hide it.
		if (!huboCambio) {
			activity.hasPendingRoute = false
			activity.binding.content.riskCard.visibility = View.GONE
			return
		}
		// Keeps the safer route's polyline, distance and time, and sets hasPendingRoute, so the
		// route is available if the user accepts it.
		activity.pendingResult = pConRiesgo.polyline
		activity.endLatitude = pConRiesgo.distanciaKm
		activity.endLongitude = pConRiesgo.tiempoMin
		val latDestino = activity.endLongitude
		activity.hasPendingRoute = true
		// A safer route of 23.7 min against a fast route of 20 min gives 3.7, which becomes 3. A
		// safer route that is also quicker is clamped to 0.
		val extraMin = (latDestino - pSinRiesgo.tiempoMin).coerceAtLeast(0.0).toInt()
		// Scores of 0.8 and 0.5 give 0.3 / 0.8 × 100 = 37.5, which becomes 37. A fastest-route
		// score of 0 yields 0, which avoids dividing by zero.
		val reduccion = if (pSinRiesgo.riskScore > 0.0) ((pSinRiesgo.riskScore - pConRiesgo.riskScore) / pSinRiesgo.riskScore * 100).toInt() else 0
		activity.binding.content.riskText.text = "Riesgo $nivelConRiesgo · −$reduccion% riesgo · +$extraMin min"
		activity.binding.content.riskCard.visibility = View.VISIBLE
	}
}
