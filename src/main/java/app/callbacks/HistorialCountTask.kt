/*
 * Handles one of several history queries. It counts the documents whose timestamp is at or after
 * the cutoff and stores that count in its own slot of the shared counts array. It then passes the
 * shared counter and done flag to HistorialActivity.onQueryFinished.
 */
package app.callbacks

import android.view.View
import android.widget.ProgressBar
import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.activities.HistorialActivity
import kotlin.jvm.internal.Ref

class HistorialCountTask(
    private val counts: IntArray,
    private val index: Int,
    private val cutoffMillis: Long,
    private val counter: Ref.IntRef,
    private val activity: HistorialActivity,
    private val progressBar: ProgressBar,
    private val done: Ref.BooleanRef,
    private val listView: View,
    private val emptyView: View
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val snapshot = value as QuerySnapshot
        var count = 0
        snapshot.documents.forEach { doc ->
            val ts = doc.getTimestamp("timestamp")?.toDate()?.time ?: doc.getLong("timestamp") ?: 0L
            if (ts >= cutoffMillis) count++
        }
        counts[index] = count
        HistorialActivity.onQueryFinished(listView, emptyView, progressBar, activity, done, counter, counts)
    }
}
