/*
 * Lists the signed-in client's active bookings in a RecyclerView fed by a live query from
 * BookingReservaProvider. onViewCreated wires the adapter's three item actions, the empty-state
 * action and that query, whose data handler gets both the empty view and the list. onDestroyView
 * removes both listener registrations. showOffersDialog builds a sheet of driver offers sorted by
 * price and passes the chosen one to provider.acceptOffer, while showCancelDialog confirms a
 * cancellation through ReservaClickListener2. reservas, offerIds, bookingIds and ofertasListener
 * are public fields, and each callback object receives this fragment.
 */
package com.evbevel.auty.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DeferredAction
import app.callbacks.DialogActionClickListener
import app.callbacks.FirestoreResultHandler
import app.callbacks.MultiActionClickListener
import app.callbacks.ReservaClickListener2
import app.callbacks.ReservasCallback
import app.callbacks.RideAdapter
import com.evbevel.auty.R
import com.evbevel.auty.models.BookingReserva
import com.evbevel.auty.provider.BookingReservaProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.ListenerRegistration

/**
 * Tab 0 of MisReservasActivity: the client's active scheduled bookings, with their drivers'
 * offers (accept one, or keep waiting), cancellation, and the trip map once a trip starts.
 */
class ReservasActivasFragment : Fragment() {

    companion object {
        @JvmStatic
        fun showSnackbar(fragment: ReservasActivasFragment, msg: String) = fragment.showSnackbar(msg)
    }

    val provider = BookingReservaProvider()
    /**
     * Read once, when the fragment object is built; it is empty if no user is signed in and is
     * passed to the booking query as it is.
     */
    val userId: String = FirebaseAuth.getInstance().currentUser?.uid ?: ""
    var reservas: List<BookingReserva> = emptyList()
    lateinit var adapter: RideAdapter
    // Bookings whose trip map was opened, and bookings whose new offers were announced.
    val offerIds = mutableSetOf<String>()
    val bookingIds = mutableSetOf<String>()
    /**
     * Public, and removed together with registration in onDestroyView; nothing in this class
     * assigns it.
     */
    var ofertasListener: ListenerRegistration? = null
    private var registration: ListenerRegistration? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tab_card_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        val emptyState = view.findViewById<View>(R.id.emptyState)
        // The label and the empty-state action are reached with ?., so a layout without them does
        // not fail here.
        view.findViewById<TextView>(R.id.emptyLabel)?.text = "No tienes reservas activas."
        view.findViewById<View>(R.id.emptyAction)?.setOnClickListener(MultiActionClickListener(this, 1))
        // The adapter's three item actions are ReservasCallback kinds 2, 3 and 4, each bound to
        // this fragment.
        adapter = RideAdapter(ReservasCallback(this, 2), ReservasCallback(this, 3), ReservasCallback(this, 4))
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter
        // The data handler, kind 10, gets both the empty-state view and the list, and the error
        // path is ReservasCallback kind 0; the lambdas below adapt both to the provider's function
        // parameters.
        val onData = FirestoreResultHandler(this, emptyState, recycler, 10)
        val onError = ReservasCallback(this, 0)
        // The registration is kept so that onDestroyView can stop the live query.
        registration = provider.listenActiveBookings(userId, { onData.invoke(it) }, { onError.invoke(it) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners go with the view rather than the fragment, so a recreated view starts a fresh
        // query in onViewCreated.
        registration?.remove()
        ofertasListener?.remove()
    }

    fun showSnackbar(msg: String) {
        // After onDestroyView the view is null, and the message is dropped without an error.
        val root = view ?: return
        Snackbar.make(root, msg, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Trims the text, splits it on runs of whitespace and capitalizes each word: "  maría  JOSÉ
     * pérez " becomes "María José Pérez".
     */
    fun capitalizeName(s: String): String =
        s.trim().split(Regex("\\s+")).joinToString(" ") { it.lowercase().replaceFirstChar(Char::titlecase) }

    fun openTripMap(id: String) {
        // The booking id is passed under the extra key "idBooking".
        startActivity(Intent(requireContext(), MapTripReservaActivity::class.java).putExtra("idBooking", id))
    }

    fun showCancelDialog(r: BookingReserva) {
        val dialog = BottomSheetDialog(requireContext())
        val sheet = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // setPadding takes these values in pixels.
            setPadding(48, 48, 48, 48)
            // A missing date or time shows as "--".
            addView(TextView(context).apply { text = "¿Cancelar la reserva del ${r.fecha ?: "--"} a las ${r.hora ?: "--"}?" })
            addView(MaterialButton(context).apply {
                text = "Sí, cancelar"
                setOnClickListener(ReservaClickListener2(dialog, r, this@ReservasActivasFragment))
            })
            addView(MaterialButton(context).apply {
                text = "No"
                // No closes the sheet and changes nothing.
                setOnClickListener { dialog.dismiss() }
            })
        }
        dialog.setContentView(sheet)
        dialog.show()
    }

    fun showOffersDialog(r: BookingReserva) {
        // A booking without an id gets no sheet, since accepting an offer needs that id.
        val id = r.id ?: return
        val dialog = BottomSheetDialog(requireContext())
        val sheet = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { text = "Elige tu precio" })
        }
        // Offers are sorted by price, cheapest first; an offer whose price is missing or not a
        // number sorts last, and its price below reads as 0.0.
        r.ofertas.orEmpty().sortedBy { (it["precio"] as? Number)?.toDouble() ?: Double.MAX_VALUE }.forEach { oferta ->
            val precio = (oferta["precio"] as? Number)?.toDouble() ?: 0.0
            val nombre = oferta["nombre"] as? String ?: "Conductor"
            val placa = oferta["placa"] as? String ?: ""
            sheet.addView(MaterialButton(requireContext()).apply {
                // With a locale that groups digits by comma, a price of 12500.7 becomes 12500,
                // then "12,500", then "12.500"; toInt drops the cents.
                text = "$nombre · $placa · $ ${"%,d".format(precio.toInt()).replace(",", ".")}"
                setOnClickListener {
                    // The sheet closes before the request. A missing idConductor or urlFoto is
                    // sent as an empty string; success runs DeferredAction kind 1 with the driver
                    // name and booking id, and failure shows a snackbar.
                    dialog.dismiss()
                    provider.acceptOffer(id, oferta["idConductor"] as? String ?: "", nombre, placa,
                        oferta["urlFoto"] as? String ?: "", precio,
                        { DeferredAction(this@ReservasActivasFragment, nombre, id, 1).invoke() },
                        { showSnackbar("No se pudo aceptar la oferta") })
                }
            })
        }
        sheet.addView(MaterialButton(requireContext()).apply {
            text = "Rechazar todo — decidir después"
            // Rejecting all goes to DialogActionClickListener kind 10 with the sheet and this
            // fragment; no provider call is made here.
            setOnClickListener(DialogActionClickListener(10, dialog, this@ReservasActivasFragment))
        })
        dialog.setContentView(sheet)
        dialog.show()
    }
}
