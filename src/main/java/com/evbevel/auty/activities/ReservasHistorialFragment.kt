/*
 * Shows the signed-in user's closed bookings in a list that stays live while the fragment's view
 * exists. onViewCreated builds the RecyclerView with a RideAdapter, replaces the empty-state text
 * and starts a Firestore listener through BookingReservaProvider. That listener's results go to a
 * FirestoreResultHandler that holds the empty-state view and the list. onDestroyView removes the
 * listener, so starting and stopping the query follow the view lifecycle.
 */
package com.evbevel.auty.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.FirestoreResultHandler
import app.callbacks.RideAdapter
import app.startup.ActionHandler
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.ListenerRegistration
import com.evbevel.auty.R
import com.evbevel.auty.provider.BookingReservaProvider

class ReservasHistorialFragment : Fragment() {

    val provider = BookingReservaProvider()
    /**
     * Read once when the fragment instance is built, not each time the view is created; with no
     * signed-in user it falls back to an empty string.
     */
    val userId: String = FirebaseAuth.getInstance().currentUser?.uid ?: ""
    lateinit var adapter: RideAdapter
    /**
     * Keeps the live query handle from onViewCreated so that onDestroyView can stop it.
     */
    var registration: ListenerRegistration? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tab_card_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        val emptyState = view.findViewById<View>(R.id.emptyState)
        val label = view.findViewById<TextView>(R.id.emptyLabel)
        // The history tab offers no action in its empty state, so that button is hidden; the ?.
        // calls tolerate a layout that lacks these views.
        view.findViewById<View>(R.id.emptyAction)?.visibility = View.GONE
        label?.text = "Aquí aparecerán tus reservas completadas y canceladas."
        adapter = RideAdapter(
            ActionHandler(5),
            ActionHandler(6),
            ActionHandler(7)
        )
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter
        registration = provider.listenClosedBookings(userId, FirestoreResultHandler(this, emptyState, recycler, 11))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops snapshot delivery once the view is gone, because the handler keeps references to
        // views of the destroyed layout.
        registration?.remove()
    }
}
