package app.callbacks

import android.widget.TextView
import com.evbevel.auty.activities.SolicitudActivity

/** Shows the origin address in the places autocomplete input and in the address text view. */
fun updateAddressText(activity: SolicitudActivity) {
    val act = activity
    val placeAddr = act.originAddress
    // The autocomplete fragment or its view may be absent; then only the text view below is
    // updated.
    act.currentPlaceFragment?.view?.findViewById<TextView>(com.google.android.libraries.places.R.id.places_autocomplete_search_input)?.setText(placeAddr)
    act.binding.content.tvOriginAddress.text = placeAddr
}
