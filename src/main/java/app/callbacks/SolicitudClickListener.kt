/*
 * Serves as the click listener for the ride request screen, with behaviour chosen by mode. Mode 0
 * validates and confirms the trip, then opens ServicioActivity with the route, fare and stop data.
 * Mode 1 adds an autocomplete field for an extra stop, mode 2 swaps origin and destination, and
 * any other mode opens the payment method sheet. All state lives on SolicitudActivity. Stops and
 * their names are keyed by each stop's FrameLayout container, so a stop's coordinates and its name
 * stay paired.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.evbevel.auty.R
import com.evbevel.auty.activities.ServicioActivity
import com.evbevel.auty.activities.SolicitudActivity
import com.evbevel.auty.fragments.MetodoPagoBottomSheet

class SolicitudClickListener(private val activity: SolicitudActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val ts = System.currentTimeMillis()
                // Throttles confirmation: a tap within 3000 ms of the last accepted one is
                // ignored, e.g. a tap at 10 000 ms and another at 12 500 ms. The time is stored
                // before validation, so a tap that fails validation also starts the window.
                if (ts - activity.lastUpdateTime >= 3000L) {
                    activity.lastUpdateTime = ts
                    // Both coordinates and both non-empty addresses are required before the trip
                    // can be sent.
                    if (activity.originLatLng != null && activity.destinationLatLng != null &&
                        activity.originAddress.isNotEmpty() && activity.destinationAddress.isNotEmpty()
                    ) {
                        // Until isPlaceReady is set, only a waiting message is shown and nothing
                        // is launched.
                        if (!activity.isPlaceReady) {
                            val res = activity.getString(R.string.txt_esperandoplace)
                            activity.showMessage(res)
                        } else {
                            // The button is dimmed and disabled for 3 seconds, then postDelayed
                            // restores it whether or not the next screen opened.
                            activity.binding.requestPanel.confirmButton.isEnabled = false
                            activity.binding.requestPanel.confirmButton.alpha = 0.5f
                            activity.binding.requestPanel.confirmButton.postDelayed({ activity.binding.requestPanel.confirmButton.isEnabled = true; activity.binding.requestPanel.confirmButton.alpha = 1.0f }, 3000L)
                            // Saves the last destination in the "auty_client" preferences;
                            // coordinates are stored as floats, so they lose precision compared
                            // with the doubles.
                            activity.destinationLatLng?.let { dest ->
                                activity.getSharedPreferences("auty_client", Context.MODE_PRIVATE).edit()
                                    .putString("last_dest_name", activity.destinationAddress)
                                    .putFloat("last_dest_lat", dest.latitude.toFloat())
                                    .putFloat("last_dest_lng", dest.longitude.toFloat())
                                    .apply()
                            }
                            // filterNotNull drops stops with no coordinates; both lists follow the
                            // maps' iteration order.
                            val extraStops = ArrayList(activity.stops.values.filterNotNull())
                            val extraStopNames = ArrayList(activity.stopNames.values)
                            // Origin and destination go both as parcelable LatLng and as separate
                            // latitude/longitude doubles; MinPrice and MaxPrice both carry
                            // estimatedFare.
                            val serviceIntent = Intent(activity, ServicioActivity::class.java).apply {
                                putExtra("Servicio", activity.serviceName)
                                putExtra("OriginLatLng", activity.originLatLng)
                                putExtra("DestinationLatLng", activity.destinationLatLng)
                                putExtra("origin_lat", activity.originLatLng?.latitude)
                                putExtra("origin_lng", activity.originLatLng?.longitude)
                                putExtra("destination_lat", activity.destinationLatLng?.latitude)
                                putExtra("destination_lng", activity.destinationLatLng?.longitude)
                                putExtra("OriginName", activity.originAddress)
                                putExtra("DestinationName", activity.destinationAddress)
                                putExtra("MinPrice", activity.estimatedFare)
                                putExtra("MaxPrice", activity.estimatedFare)
                                putExtra("NivelDemanda", activity.rateType)
                                putExtra("MultiplicadorPrecio", activity.fareMultiplier)
                                putExtra("Time", activity.estimatedDuration)
                                putExtra("Distance", activity.estimatedDistance)
                                putParcelableArrayListExtra("ExtraStops", extraStops)
                                putStringArrayListExtra("ExtraStopsNames", extraStopNames)
                                putExtra("MetodoPago", activity.paymentMethod)
                                putExtra("RutaSegura", activity.isFareReady)
                                // isFareReady is set by CheckedChangeHandler's toggle; when it is
                                // true RiskScore and RiskLevel take minFare and maxFare, otherwise
                                // pendingLatitude and demandLevel.
                                putExtra("RiskScore", if (activity.isFareReady) activity.minFare else activity.pendingLatitude)
                                putExtra("RiskLevel", if (activity.isFareReady) activity.maxFare else activity.demandLevel)
                                putExtra("EmpresaId", activity.minimumFare)
                                putExtra("CentroCosto", activity.promoCode)
                            }
                            activity.startActivity(serviceIntent)
                        }
                    } else {
                        app.helpers.Messages.showWarning("Asegúrate de que el origen y destino estén definidos.", activity)
                    }
                }
            }
            1 -> {
                // Press feedback shrinks the card to 90% over 80 ms and springs it back over
                // another 80 ms.
                activity.binding.addStopCard.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80)
                    .withEndAction { activity.binding.addStopCard.animate().scaleX(1f).scaleY(1f).setDuration(80).start() }.start()
                // The limit counts only stops whose place has been selected, because entries are
                // added to stops in onPlaceSelected, so fields still waiting for a place do not
                // count toward it.
                if (activity.stops.size >= 3) {
                    activity.showMessage(activity.getString(R.string.txt_sololespermitidas))
                    return
                }
                val autocompleteFragment = AutocompleteSupportFragment.newInstance()
                val layout = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // setMargins takes pixels, so the 10 px vertical gap varies with screen density.
                layout.setMargins(0, 10, 0, 10)
                val stopContainer = FrameLayout(activity).apply {
                    // A generated id gives the fragment transaction a container to place the
                    // autocomplete fragment into.
                    id = View.generateViewId()
                    layoutParams = layout
                }
                activity.binding.stopsContainer.addView(stopContainer)
                // Post-increment: the hint shows the counter value before it is bumped.
                val stopIdx = activity.stopCounter++
                activity.supportFragmentManager.beginTransaction().replace(stopContainer.id, autocompleteFragment).commit()
                autocompleteFragment.setHint("¿A qué punto vamos? $stopIdx")
                autocompleteFragment.setPlaceFields(
                    listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)
                )
                autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {
                    override fun onPlaceSelected(place: Place) {
                        // A place with no coordinates is stored as 0.0, 0.0.
                        val lat = place.latLng?.latitude ?: 0.0
                        val lng = place.latLng?.longitude ?: 0.0
                        // Choosing another place in the same field overwrites that container's
                        // entry instead of adding a stop.
                        activity.stops[stopContainer] = LatLng(lat, lng)
                        activity.stopNames[stopContainer] = place.name ?: ""
                        // The stop is stored first; optimization runs only when both origin and
                        // destination are set, otherwise return leaves the callback.
                        activity.startOptimization(activity.originLatLng ?: return, activity.destinationLatLng ?: return)
                    }
                    // Autocomplete errors are ignored, and the empty field stays in place.
                    override fun onError(status: Status) {
                    }
                })
            }
            2 -> {
                // Only the destination is checked; if the origin is null, the swap leaves the
                // destination null.
                if (activity.destinationLatLng == null) {
                    activity.showMessage(activity.getString(R.string.txt_alomenosuno))
                } else {
                    activity.binding.swapCard.animate().scaleX(0.85f).scaleY(0.85f).setDuration(100)
                        .withEndAction { activity.binding.swapCard.animate().scaleX(1f).scaleY(1f).setDuration(100).start() }.start()
                    activity.showMessage(activity.getString(R.string.txt_rutaactualizada))
                    // Addresses and coordinates are swapped through temporaries so each side gets
                    // the other's old value.
                    val tempAddr = activity.originAddress
                    activity.originAddress = activity.destinationAddress
                    activity.destinationAddress = tempAddr
                    val tempLatLng = activity.originLatLng
                    activity.originLatLng = activity.destinationLatLng
                    activity.destinationLatLng = tempLatLng
                    // Both search fields are rewritten so the displayed text matches the swapped
                    // values.
                    SolicitudActivity.setSearchText(activity.currentPlaceFragment, activity.originAddress)
                    SolicitudActivity.setSearchText(activity.destinationPlaceFragment, activity.destinationAddress)
                    // Route optimization reruns only when both ends exist after the swap.
                    if (activity.originLatLng != null && activity.destinationLatLng != null) {
                        activity.startOptimization(activity.originLatLng ?: return, activity.destinationLatLng ?: return)
                    }
                }
            }
            else -> {
                view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80)
                    .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(80).start() }.start()
                // The sheet receives a PaymentMethodUiUpdater in mode 2, through which the chosen
                // method reaches this activity's UI.
                MetodoPagoBottomSheet(PaymentMethodUiUpdater(activity, 2)).show(activity.supportFragmentManager, "MetodoPagoBottomSheet")
            }
        }
    }
}
