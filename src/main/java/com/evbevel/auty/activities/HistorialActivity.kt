/*
 * Counts the signed-in client's documents of the last 30 days in three history collections,
 * queried in parallel, and shows the total and each collection's count. Each query fills its own
 * slot of a shared three-slot array and decrements a shared pending counter. Only the last query
 * to finish hides the progress bar and shows either the summary or the empty view. A failed query
 * leaves its slot at 0 and sets a flag that adds an error message. With no signed-in user, the
 * summary appears at once and no query runs.
 */
package com.evbevel.auty.activities

import app.callbacks.MultiCallbackDispatcher
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.helpers.Messages
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.R
import kotlin.jvm.internal.Ref

class HistorialActivity : AppCompatActivity() {

    private val firestore = FirebaseFirestore.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_historial)

        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav)
        bottomNav?.let {
            it.selectedItemId = R.id.nav_guest_historial

            it.setOnItemSelectedListener(MultiCallbackDispatcher(this, 1))

            findViewById<View>(R.id.btnVolverHistorial)?.setOnClickListener { finish() }
        }

        val progress = findViewById<ProgressBar>(R.id.progressHistorial)
        val viewVacio = findViewById<View>(R.id.viewVacioHistorial)
        val viewResumen = findViewById<View>(R.id.viewResumenHistorial)

        val currentUser = FirebaseAuth.getInstance().currentUser
        val clientId = currentUser?.uid

        // No query runs here, so the summary keeps whatever text its views already hold.
        if (clientId.isNullOrEmpty()) {
            progress.visibility = View.GONE
            viewResumen.visibility = View.VISIBLE
            viewVacio.visibility = View.GONE
            return
        }

        progress.visibility = View.VISIBLE
        viewResumen.visibility = View.GONE
        viewVacio.visibility = View.GONE

        // A fixed 30-day window of 2,592,000,000 ms before now, not a calendar month.
        val oneMonthAgo = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000)
        // Shared by all three listeners: one count slot per collection, a pending counter that
        // starts at 3, and one error flag.
        val totales = IntArray(3)
        val consultasPendientes = intArrayOf(3)
        val hayErrorCarga = BooleanArray(1)

        // Called once per finished query, success or failure. Task listeners added without an
        // executor run on the main thread, so the decrements happen one at a time.
        fun finalizarCarga() {
            consultasPendientes[0]--
            if (consultasPendientes[0] > 0 || isFinishing) return
            progress.visibility = View.GONE
            if (hayErrorCarga[0]) {
                Messages.showError("No pudimos cargar todo tu historial. Revisa tu conexión.", this)
            }
            val total = totales.sum()
            if (total == 0) {
                viewResumen.visibility = View.GONE
                viewVacio.visibility = View.VISIBLE
            } else {
                viewVacio.visibility = View.GONE
                viewResumen.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvHistTotal).text = total.toString()
                findViewById<TextView>(R.id.tvHistCarro).text = totales[0].toString()
                findViewById<TextView>(R.id.tvHistGrua).text = totales[1].toString()
                findViewById<TextView>(R.id.tvHistMudanza).text = totales[2].toString()
            }
        }

        // Each collection name is paired with its slot in totales. At most 1000 documents per
        // collection are read, and the date filter is applied on the device.
        listOf("Histories" to 0, "HistoriesGrua" to 1, "HistoriesMudanza" to 2).forEach { (coleccion, index) ->
            firestore.collection(coleccion)
                .whereEqualTo("idClient", clientId)
                .limit(1000)
                .get()
                .addOnSuccessListener { snapshot ->
                    totales[index] = snapshot.documents.count { doc ->
                        val endedAt = doc.get("timestamp").let { if (it is Timestamp) it.toDate().time else it }
                        // A document counts if either "timestamp" (a Timestamp or a number) or
                        // "createdAt" (a number) is at or after the cutoff. Other values are ignored.
                        val creado = doc.get("createdAt")
                        (endedAt is Number) && endedAt.toLong() >= oneMonthAgo || ((creado is Number) && creado.toLong() >= oneMonthAgo)
                    }
                    finalizarCarga()
                }
                .addOnFailureListener {
                    // A failed collection keeps count 0 but still counts as finished, so the other
                    // totals still appear next to the error message.
                    hayErrorCarga[0] = true
                    finalizarCarga()
                }
        }
    }

    companion object {
        const val STATE_IDLE = 0

        /**
         * One count query ended: the last one (pending reaches 0) hides the progress and shows the
         * totals, or the empty view when they add up to 0; a failed query shows a warning.
         */
        @JvmStatic
        fun onQueryFinished(summary: View, emptyView: View, progress: ProgressBar, activity: HistorialActivity, failed: Ref.BooleanRef, pending: Ref.IntRef, counts: IntArray) {
            // Pre-decrement: with pending starting at 3, the first two calls return and the third
            // goes on.
            if (--pending.element > 0 || activity.isFinishing) return
            progress.visibility = View.GONE
            if (failed.element) Messages.showError("No pudimos cargar todo tu historial. Revisa tu conexión.", activity)
            // The sum of all counts decides both visibilities, and the text views are filled even
            // when the summary stays hidden.
            summary.visibility = if (counts.sum() == 0) View.GONE else View.VISIBLE
            emptyView.visibility = if (counts.sum() == 0) View.VISIBLE else View.GONE
            listOf(R.id.tvHistTotal to counts.sum(), R.id.tvHistCarro to counts[0], R.id.tvHistGrua to counts[1], R.id.tvHistMudanza to counts[2])
                .forEach { (id, n) -> activity.findViewById<TextView>(id).text = n.toString() }
        }
    }
}
