/*
 * Checks the history screen's monthly trip counts and its empty state under Robolectric. Each test
 * resets TestApp, signs a client in and seeds trip documents into the three history collections.
 * It then opens the screen the way a client does, from the home map's bottom navigation, and reads
 * the labelled counts or the empty view. The trip helper stamps each document with the signed-in
 * uid, so only documents added directly through db belong to another client.
 */
package com.evbevel.auty.history

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evbevel.auty.R
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.HistorialActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    /**
     * Set in setUp from TestApp.signIn and read by trip, so no trip can be seeded before setUp has
     * run.
     */
    private lateinit var uid: String
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Milliseconds per day: 24 × 60 × 60 × 1000 = 86,400,000. Because it is a Long, 31 * day =
     * 2,678,400,000 does not overflow Int.
     */
    private val day = 24L * 60 * 60 * 1000

    @Before
    fun setUp() {
        TestApp.reset()
        uid = TestApp.signIn()
    }

    /**
     * The idClient pair comes first, so a caller pair with the same key would replace it, since
     * mapOf keeps the last value for a duplicate key. The Task returned by add is not awaited
     * here.
     */
    private fun trip(collection: String, vararg fields: Pair<String, Any>) =
        db.collection(collection).add(mapOf("idClient" to uid, *fields))

    /** Home's bottom navigation → history, from the three collections; history → home and profile. */
    private fun openHistory(): HistorialActivity {
        // Idles before the map starts so the work queued by the seeding adds has already run when
        // the screens query.
        TestApp.idle()
        val mapa = TestApp.start(MapaActivity::class.java)
        // Selecting the history item makes the map start the next screen. nextStarted(mapa)
        // captures that intent, so HistorialActivity is launched with exactly what the map sent.
        mapa.findViewById<BottomNavigationView>(R.id.mapaBottomNav).selectedItemId = R.id.nav_historial
        return TestApp.start(HistorialActivity::class.java, TestApp.nextStarted(mapa))
    }

    /** A count with its label, as the row shows it. */
    private fun HistorialActivity.count(id: Int) = findViewById<TextView>(id).let { ((it.parent as ViewGroup).getChildAt(0) as TextView).text.toString() + " " + it.text }

    /** Trips of the last 30 days are counted per kind, whether stamped as a Timestamp, a number or only createdAt. */
    @Test
    fun countsTheMonthsTripsPerKind() {
        // Two Taxi trips stamped with Timestamps, two days ago and now, so the Taxi count is 2 and
        // the total is 4 with the next two.
        trip("Histories", "timestamp" to Timestamp(Date(System.currentTimeMillis() - 2 * day)))
        trip("Histories", "timestamp" to Timestamp.now())
        // A plain millisecond number from one day ago, and below a document with only createdAt,
        // so each stamp form is counted once.
        trip("HistoriesGrua", "timestamp" to System.currentTimeMillis() - day)
        trip("HistoriesMudanza", "createdAt" to System.currentTimeMillis())
        val history = openHistory()
        assertEquals(listOf("Viajes en los últimos 30 días 4", "Taxi 2", "Grúa 1", "Mudanza 1"), listOf(R.id.tvHistTotal, R.id.tvHistCarro, R.id.tvHistGrua, R.id.tvHistMudanza).map { history.count(it) })
        // The progress view is hidden once the counts are filled in.
        assertEquals(View.GONE, history.findViewById<View>(R.id.progressHistorial).visibility)

        val nav = history.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Choosing the profile item starts the profile screen and finishes the history screen.
        nav.selectedItemId = R.id.nav_guest_perfil
        assertEquals(PerfilUsuarioActivity::class.java.name, TestApp.nextStarted(history)!!.component!!.className)
        assertTrue(history.isFinishing)
        val again = openHistory()
        again.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_guest_mapa
        assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(again)!!.component!!.className)
    }

    /** Older trips and other clients' trips are left out: with none left the empty view shows. */
    @Test
    fun noTripThisMonthShowsTheEmptyView() {
        // 31 days ago is past the 30-day window, so this trip is not counted.
        trip("Histories", "timestamp" to Timestamp(Date(System.currentTimeMillis() - 31 * day)))
        // Both stamps are older than 30 days, so the trip is left out whichever field the screen
        // reads.
        trip("HistoriesGrua", "timestamp" to System.currentTimeMillis() - 40 * day, "createdAt" to System.currentTimeMillis() - 31 * day)
        // Stamped now but owned by another client, so only the client filter excludes it.
        db.collection("HistoriesMudanza").add(mapOf("idClient" to "otro", "timestamp" to Timestamp.now()))
        val history = openHistory()
        // With no trip counted, the empty view shows and the summary hides.
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.viewVacioHistorial).visibility)
        assertEquals(View.GONE, history.findViewById<View>(R.id.viewResumenHistorial).visibility)
        assertTrue("Aún no tienes viajes" in TestApp.visibleTexts(history))
    }
}
