package app.handlers

import app.callbacks.ViewAnimationRunnable
import app.cancellation.CancelListener
import app.eventstore.DbFunction
import app.eventstore.EventMetadata
import app.eventstore.EventStore
import app.eventstore.PersistedEvent
import app.metrics.DropReason
import app.priority.EventPriority
import app.runtime.DeliveryContext
import app.scheduling.UploadWorker
import app.synchronization.GuardedSection
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.evbevel.auty.R
import com.evbevel.auty.activities.HistorialActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.MisReservasActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import kotlin.math.pow

/**
 * Every callback branches on kind, and the types of target and extra depend on it. A mismatched
 * pairing fails with ClassCastException at the cast. Kinds not listed fall to each else branch.
 */
class SwitchCallback(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val extra: Any?
) :
    NavigationBarView.OnItemSelectedListener, GoogleMap.OnCameraIdleListener, CancelListener, Continuation<Any?, Any?>,
    GuardedSection<Any?>, DbFunction<Any?, Any?> {

    // Pops the tapped bottom navigation item with a short overshoot animation
    private fun animateNavSelection(navigation: BottomNavigationView, itemId: Int, variant: Int) {
        // If no view is found for the item, the animation is skipped. The variant handed to the
        // end action is 1, 2 or 3 depending on kind.
        val view: View? = navigation.findViewById(itemId)
        if (view != null) {
            view.animate().scaleX(1.15f).scaleY(1.15f).setDuration(200L)
                .setInterpolator(OvershootInterpolator(1.5f)).withEndAction(ViewAnimationRunnable(view, variant))
                .start()
        }
    }

    /**
     * The casts tie each kind to a screen: kind 2 is MapaActivity, kind 3 is MisReservasActivity,
     * and any other kind is PerfilUsuarioActivity. Returning true marks the item as handled, and
     * false leaves it unselected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = extra
        return when (kind) {
            2 -> {
                animateNavSelection(
                    target as BottomNavigationView, item.itemId, 1
                )
                when (item.itemId) {
                    R.id.nav_reservas -> {
                        val a = activity as MapaActivity
                        a.startActivity(Intent(a, MisReservasActivity::class.java))
                        true
                    }

                    R.id.nav_historial -> {
                        val a = activity as MapaActivity
                        a.startActivity(Intent(a, HistorialActivity::class.java))
                        true
                    }

                    R.id.nav_perfil -> {
                        val a = activity as MapaActivity
                        a.startActivity(Intent(a, PerfilUsuarioActivity::class.java))
                        true
                    }

                    R.id.nav_ofertas -> true // Already on this screen
                    else -> false
                }
            }

            3 -> {
                animateNavSelection(
                    target as BottomNavigationView, item.itemId, 2
                )
                val a = activity as MisReservasActivity
                when (item.itemId) {
                    R.id.nav_ofertas -> {
                        val intent = Intent(a, MapaActivity::class.java)
                        // CLEAR_TOP with SINGLE_TOP brings back the existing MapaActivity instead
                        // of stacking a new one, and this screen then finishes.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        a.startActivity(intent)
                        a.finish()
                        true
                    }

                    R.id.nav_historial -> {
                        a.startActivity(Intent(a, HistorialActivity::class.java))
                        true
                    }

                    R.id.nav_perfil -> {
                        a.startActivity(Intent(a, PerfilUsuarioActivity::class.java))
                        true
                    }

                    R.id.nav_reservas -> true // Already on this screen
                    else -> false
                }
            }

            else -> {
                animateNavSelection(
                    target as BottomNavigationView, item.itemId, 3
                )
                val a = activity as PerfilUsuarioActivity
                when (item.itemId) {
                    R.id.nav_ofertas -> {
                        val intent = Intent(a, MapaActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        a.startActivity(intent)
                        a.finish()
                        true
                    }

                    // From the profile screen every destination finishes this screen, whereas the
                    // reservations screen stays on the stack for historial and perfil.
                    R.id.nav_reservas -> {
                        a.startActivity(Intent(a, MisReservasActivity::class.java))
                        a.finish()
                        true
                    }

                    R.id.nav_historial -> {
                        a.startActivity(Intent(a, HistorialActivity::class.java))
                        a.finish()
                        true
                    }

                    R.id.nav_perfil -> {
                        true // Already on this screen
                    }

                    else -> false
                }
            }
        }
    }

    @Throws(Exception::class)
    override fun apply(obj: Any?): Any? {
        when (kind) {
            10 -> {
                val mDb = obj as SQLiteDatabase
                val store = target as EventStore
                val deleteEventsStatement = extra as String
                // The caller-supplied statement runs first, so rows it removes are never counted
                // as retry drops.
                mDb.compileStatement(deleteEventsStatement).execute()
                mDb.rawQuery(
                    "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                    null
                ).use {
                    while (it.moveToNext()) {
                        val count = it.getInt(0)
                        val transport = it.getString(1)
                        val dropped: DropReason = DropReason.MAX_RETRIES_REACHED
                        store.recordDropped(count.toLong(), dropped, transport)
                    }
                }
                // The count query above must run before this delete; reversing them would remove
                // the rows and no retry drops would be recorded. Both statements use the same
                // threshold of 16 attempts and must stay in step.
                mDb.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute()
                return null
            }

            else -> {
                val db = obj as SQLiteDatabase
                val sql = target as EventStore
                val limits = sql.config
                val maxBatchSize = limits.maxBatchSize

                val selectedEvents = extra as DeliveryContext
                val batch: ArrayList<PersistedEvent> = sql.loadEvents(db, selectedEvents, maxBatchSize)

                // Tops up the batch from the other priorities in enum order, skipping the one
                // already loaded. For example, with maxBatchSize 50 and 30 events loaded, the next
                // priority is asked for at most 20. The loop stops as soon as the batch is full.
                for (backend in EventPriority.values()) {
                    if (backend == selectedEvents.priority) continue
                    val batchCount = batch.size
                    val remainingCapacity = maxBatchSize - batchCount
                    when {
                        remainingCapacity > 0 -> {
                            val context = selectedEvents.withPriority(backend)
                            batch.addAll(sql.loadEvents(db, context, remainingCapacity))
                        }

                        else -> break
                    }
                }

                val eventIdsToMetadata = HashMap<Long, MutableSet<EventMetadata>>()
                // Builds a clause such as "event_id IN (4,7,9)", with commas only between ids.
                val metadataSql: StringBuilder = StringBuilder("event_id IN (")
                for (i in batch.indices) {
                    metadataSql.append(batch[i].id)
                    if (i < batch.size - 1) metadataSql.append(',')
                }
                val metadataQuery: String = metadataSql.append(')').toString()
                db.query("event_metadata", arrayOf<String>("event_id", "name", "value"),
                    metadataQuery, null, null, null, null)
                    .use {
                        while (it.moveToNext()) {
                            val eventId: Long = it.getLong(0)

                            // The set for an event id is created on its first metadata row and
                            // reused for later rows.
                            val meta = eventIdsToMetadata[eventId] ?: HashSet<EventMetadata>()
                            eventIdsToMetadata[eventId] = meta
                            meta.add(EventMetadata(it.getString(1), it.getString(2)))
                        }
                    }
                // Events with no metadata keep their original object. The others are replaced in
                // place through the iterator, so batch order is preserved.
                val batchIterator = batch.listIterator()
                while (batchIterator.hasNext()) {
                    val event = batchIterator.next()
                    if (!eventIdsToMetadata.containsKey(event.id)) {
                        continue
                    }
                    val newEvent = event.event.toBuilder()
                    for (metadata in eventIdsToMetadata[event.id]!!) {
                        val name = metadata.key
                        val value = metadata.value
                        newEvent.addMetadata(name, value)
                    }
                    val updated = PersistedEvent(event.id, event.deliveryContext, newEvent.build())
                    batchIterator.set(updated)
                }
                return batch
            }
        }
    }

    @Throws(Exception::class)
    override fun execute(): Any? {
        when (kind) {
            8 -> {
                val eventStore = target as UploadWorker
                val store = eventStore.eventStore as EventStore

                val events = extra as Iterable<Long>
                // The delete is skipped when there are no ids, so no statement with an empty id
                // list is built.
                if (events.iterator().hasNext()) {
                    val eventIdList = EventStore.toIdList(events)
                    val query = "DELETE FROM events WHERE _id in " + eventIdList
                    store.database().compileStatement(query).execute()
                }
                return null
            }

            else -> {
                val db = target as UploadWorker
                val extra1 = extra as HashMap<String, Int>
                // Records one drop entry per transport name, carrying that transport's count.
                for (iteratorWrapper in extra1.entries) {
                    val count = iteratorWrapper.value.toLong()
                    val iteratorKey = iteratorWrapper.key
                    val droppedEvents = db.clientHealthStore as EventStore
                    val dropped: DropReason = DropReason.INVALID_PAYLOD
                    droppedEvents.recordDropped(count, dropped, iteratorKey)
                }
                return null
            }
        }
    }

    override fun onCameraIdle() {
        val cameraPosition: CameraPosition? = (extra as GoogleMap).cameraPosition
        // With no camera position the zoom falls back to 16, which keeps the base size of 70.
        val zoom = if (cameraPosition != null) cameraPosition.zoom else 16.0f

        val activity = target as MapTripMudanzaActivity
        val marker: Marker? = activity.originMarker
        // Without an origin marker there is nothing to resize.
        if (marker != null) {
            // Escalamos el tamaño del marcador (70px a zoom 16) por 2^(zoom - 16), limitado a 40..130
            val scale = 2.0.pow((zoom - 16).toDouble()).toFloat()
            // For example, zoom 17 gives 140, clamped to 130. Zoom 15 gives 35, raised to 40. Zoom
            // 16.5 gives 98.99, which toInt truncates to 98.
            val scaledSize: Int = (70f * scale).toInt().coerceIn(40, 130)

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(activity.createDrawableBitmap(scaledSize)))
        }
    }

    override fun onCancel() {
        // The target is cancelled before the runnable in extra is run.
        val activity = target as Cancellable
        activity.cancel()
        val runnable = extra as androidx.fragment.app.i
        runnable.run()
    }

    @Throws(Exception::class)
    override fun then(task: Task<Any?>): Any? {
        // Kinds 5 and 6 go to ConfigFetchHandler, and every other kind goes to
        // ConfigRealtimeHttpClient. The task is passed through unchanged.
        when (kind) {
            5 -> {
                val cachedConfigsPath = extra as Date?
                return ConfigFetchHandler.c(target as ConfigFetchHandler, cachedConfigsPath, task)
            }

            6 -> {
                val clearStorageTask = extra as HashMap<String?, kotlin.Any?>?
                return ConfigFetchHandler.d(target as ConfigFetchHandler, clearStorageTask, task)
            }

            else -> {
                return ConfigRealtimeHttpClient.a(target as ConfigRealtimeHttpClient, extra as Task<*>?, task)
            }
        }
    }
}
