package app.listeners

import android.media.MediaPlayer
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import app.helpers.DirectionsCallback
import app.helpers.RouteResult
import app.helpers.Messages
import app.helpers.Directions
import com.evbevel.auty.activities.MapSelectionActivity
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.SolicitudMudanzaActivity
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Kinds 6 and 7: the place picked in one stop row of the moving request or of the map selection
 * (first = activity, second = the row). Kind 8: the reserva trip's chat, where a new message from the driver plays the chat sound
 * (first = own uid, second = activity). Kind 10: a directions answer handed to a waiting coroutine
 * as (points, km, minutes) (second = the continuation); kind 0 hands it the whole answer.
 */
class MessageListener(private val kind: Int, private val first: Any, private val second: Any) :
    PlaceSelectionListener, ValueEventListener, DirectionsCallback {

    // Unread driver messages in the last chat snapshot.
    private var unread = 0

    override fun onPlaceSelected(place: Place) {
        // A place without coordinates is ignored, so nothing is stored or redrawn.
        val latLng = place.latLng ?: return
        if (kind == 6) {
            val activity = first as SolicitudMudanzaActivity
            // The row's view id, as text, keys the stop in every map, so picking again in a row
            // replaces its stop.
            val id = (second as FrameLayout).id.toString()
            activity.stopsById[id] = latLng
            activity.stopNames[id] = place.name ?: place.address ?: ""
            activity.refreshRoute()
            return
        }
        // Any kind other than 6 is taken to be the map selection.
        val activity = first as MapSelectionActivity
        val key = (second as FrameLayout).id.toString()
        activity.stopsById[key] = latLng
        activity.routeCache[key] = place.name ?: "Parada"
        // The row's old marker comes off the map first, so each row shows at most one marker.
        activity.stopMarkersById.remove(key)?.remove()
        // With no map yet, the stop is stored without a marker.
        activity.map?.addMarker(MarkerOptions().position(latLng).title(place.name ?: "Parada"))?.let { activity.stopMarkersById[key] = it }
        // A stop changes the route only once both ends are set.
        if (activity.originLatLng != null && activity.destinationLatLng != null) {
            activity.setRouteLoading(true)
            activity.fitCameraToRoute()
        }
    }

    /**
     * In both place kinds first is the activity, so it serves as the Context.
     */
    override fun onError(status: Status) {
        Messages.showWarning("Error al buscar la parada: ${status.statusMessage}", first as android.content.Context)
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val activity = second as MapTripReservaActivity
        // Counts messages from anyone but this user that aren't marked read; a missing leido
        // counts as unread.
        val count = snapshot.children.count {
            it.child("senderId").getValue(String::class.java) != first && it.child("leido").getValue(Boolean::class.java) != true
        }
        // The first snapshot only counts what was already there.
        if (activity.messagesAttached && count > unread && activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            try {
                val fd = activity.assets.openFd("chat_message.mp3")
                MediaPlayer().apply {
                    setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                    fd.close()
                    // The player releases itself when the sound ends.
                    setOnCompletionListener { it.release() }
                    prepare()
                    start()
                }
            } catch (_: Exception) {
            }
        }
        // unread follows every snapshot, so reading messages lowers the baseline and only a fresh
        // rise plays the sound.
        activity.messagesAttached = true
        unread = count
    }

    /**
     * A cancelled listener leaves the count as it was.
     */
    override fun onCancelled(error: DatabaseError) {}

    /**
     * Kind 0 gets the whole RouteResult. Other kinds get (points, km, minutes): 4500 m and 630 s
     * become 4.5 km and 10.5 min.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: RouteResult) =
        if (kind == 0) (second as Continuation<RouteResult>).resume(result)
        else (second as Continuation<Triple<List<LatLng>, Double, Double>>)
            .resume(Triple(Directions.decodePolyline(result.overviewPolyline), result.distanceMeters / 1000.0, result.durationSec / 60.0))

    /**
     * Every kind resumes with the exception, so the waiting coroutine throws.
     */
    override fun onFailure(e: Exception) = (second as Continuation<*>).resumeWithException(e)
}
