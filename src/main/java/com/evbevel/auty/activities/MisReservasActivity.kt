/*
 * Shows the client's bookings in three tabs, plus a banner fed by a live Firestore listener for
 * the first booking that BookingReservaProvider.listenActiveBookings returns. onCreate sets up the
 * pager, the tab titles, an optional starting tab from the openTab extra and the bottom
 * navigation, then registers the listener, which onDestroy removes. Each update replaces the
 * banner's click handler, so a tap opens the latest booking.
 */
package com.evbevel.auty.activities

import app.helpers.AppHelper
import app.helpers.Messages
import com.evbevel.auty.R
import com.evbevel.auty.provider.BookingReservaProvider
import app.callbacks.ReservasPagerAdapter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.ListenerRegistration

class MisReservasActivity : AppCompatActivity() {

    private val clientUid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
    private val repo = BookingReservaProvider()
    private var reservasListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mis_reservas)

        findViewById<View>(R.id.btnVolver).setOnClickListener { finish() }

        // Placeholder handler that only shows a message; the first non-empty update replaces it.
        findViewById<View>(R.id.layoutBannerActiva)?.setOnClickListener {
            Messages.showInfo("Ya tienes este servicio activo. Nueva reserva disponible.", this)
        }

        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)

        viewPager.adapter = ReservasPagerAdapter(this)
        // With a limit of 2, the other two tabs stay created whichever tab is showing.
        viewPager.offscreenPageLimit = 2

        TabLayoutMediator(tabLayout, viewPager) { tab, pos ->
            tab.text = when (pos) {
                0 -> "Activo"
                1 -> "Historial"
                2 -> "Programados"
                else -> ""
            }
        }.attach()

        // e.g. openTab 2 opens Programados; 0 or a missing extra stays on the first tab.
        val tabIndex = intent.getIntExtra("openTab", 0)
        if (tabIndex > 0) {
            // Posted so the jump happens after the pager has laid out its pages; false skips the
            // scroll animation.
            viewPager.post { viewPager.setCurrentItem(tabIndex, false) }
            val bottomNavView = findViewById<BottomNavigationView>(R.id.bottomNav)
            bottomNavView?.post {
                bottomNavView.selectedItemId = R.id.nav_reservas
            }
        }

        findViewById<BottomNavigationView>(R.id.bottomNav)?.apply {
            selectedItemId = R.id.nav_reservas
            setOnItemSelectedListener { item ->
                when (item.itemId) {
                    // Home and profile both just finish this activity, returning to the screen
                    // beneath it.
                    R.id.nav_home     -> { finish(); true }
                    R.id.nav_reservas -> true
                    R.id.nav_perfil -> {
                        finish(); true
                    }
                    else -> false
                }
            }

            // Qualified with the activity because inside apply this is the BottomNavigationView.
            this@MisReservasActivity.findViewById<View>(R.id.btnNuevoServicio)?.setOnClickListener {
                finish()
            }
        }
        reservasListener = repo.listenActiveBookings(
            idCliente = clientUid,
            onData = { bookings ->
                // The provider lists the client's scheduled bookings; the first one is the active one.
                val booking = bookings.firstOrNull() ?: return@listenActiveBookings
                val bookingId = booking.id
                val servicio = "programada"
                val estado = booking.status
                val labels = mapOf(
                    "daily"     to "Taxi",
                    "tow"       to "Grúa 24h",
                    "moving"    to "Mudanza",
                    "programada" to "Reserva programada"
                )
                val nombreServicio = labels[servicio] ?: servicio
                val estadoLabel = when (estado) {
                    "accepted"    -> "Aceptado — conductor en camino"
                    "going"       -> "En camino a ti"
                    "in_progress" -> "Viaje en curso"
                    else          -> "En proceso"
                }
                findViewById<View>(R.id.layoutBannerActiva)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBannerTitulo)?.text = estadoLabel
                findViewById<TextView>(R.id.tvBannerDetalle)?.text = "$nombreServicio — toca para ver el viaje"
                findViewById<View>(R.id.layoutBannerActiva)?.setOnClickListener {
                    val intent = when (servicio) {
                        "tow"        -> Intent(this, MapTripGruaActivity::class.java)
                        "daily"      -> Intent(this, MapTripActivity::class.java)
                        "moving"     -> Intent(this, MapTripMudanzaActivity::class.java)
                        "programada" -> Intent(this, MapTripReservaActivity::class.java)
                        else         -> Intent(this, MainActivity::class.java)
                    }
                    // The trip screen receives the booking id under the idBooking extra.
                    intent.putExtra("idBooking", bookingId)
                    startActivity(intent)
                }
            },
            onError = { AppHelper.logger.logError("Reservas", it) }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the snapshot listener so updates no longer reach a destroyed activity.
        reservasListener?.remove()
    }

    companion object {
        const val DEFAULT_TAB = 0
    }
}
