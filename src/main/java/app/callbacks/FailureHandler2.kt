/*
 * Firestore failure listener whose behavior depends on kind. For kinds 0 and 1 it is one of
 * several parallel requests that share a result list and an AtomicInteger of outstanding requests.
 * Each failure appends its key, and the request that brings the count to zero passes the whole
 * list to the shared FirestoreResultHandler. Any other kind treats payload as a MapaActivity and
 * falls back to querying that client's recent Histories documents.
 */
package app.callbacks

import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.Query
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.MapaActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * payload, counter and callback are untyped and cast by kind: a list, an AtomicInteger and a
 * FirestoreResultHandler for kinds 0 and 1, and a MapaActivity, a LinearLayout and a View
 * otherwise. A mismatch throws ClassCastException only when a failure arrives.
 */
class FailureHandler2(
    val kind: Int,
    val key: String,
    val payload: Any?,
    val counter: Any?,
    val callback: Any?,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                // Record the failed key; report once every pending request has finished
                val list = payload as ArrayList<Any?>
                list.add(key)
                // decrementAndGet is atomic, so racing completions each see a different value and
                // only one sees zero; for example a count of 2 goes to 1 (no report) and then to 0
                // (report).
                if ((counter as AtomicInteger).decrementAndGet() == 0) {
                    (callback as FirestoreResultHandler).invoke(list)
                }
            }
            1 -> {
                val stateIdle = EsperaMudanzaActivity.STATE_IDLE
                val list = payload as ArrayList<Any?>
                list.add(key)
                if ((counter as AtomicInteger).decrementAndGet() == 0) {
                    (callback as FirestoreResultHandler).invoke(list)
                }
            }
            else -> {
                val defaultState = MapaActivity.DEFAULT_STATE
                // Fall back to loading the client's latest histories
                val activity = payload as MapaActivity
                // Filters on idClient equal to key, sorts newest first by timestamp and keeps at
                // most 20 documents.
                val task = activity.db.collection("Histories").whereEqualTo("idClient", key)
                    .orderBy("timestamp", Query.Direction.DESCENDING).limit(20L).get()
                // The layout and view travel through the counter and callback fields; 8 and 16 are
                // passed on unchanged as mode values.
                val resultCallback = FirestoreResultHandler(activity, counter as LinearLayout, callback as View, 8)
                task.addOnSuccessListener(SuccessCallbackListener(16, resultCallback))
            }
        }
    }
}
