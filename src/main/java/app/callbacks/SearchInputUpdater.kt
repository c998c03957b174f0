/*
 * Fills the Places autocomplete input inside originFragment and the address panel with
 * activity.originAddress, and shows the address card.
 */
package app.callbacks

import android.view.View
import android.widget.TextView
import com.evbevel.auty.activities.ServicioGruaActivity

class SearchInputUpdater(
    private val activity: ServicioGruaActivity
) : Function0<Unit> {

    override fun invoke() {
        // If the fragment, its view or the input is missing, the chain stops and only the card and
        // panel are updated.
        activity.originFragment?.view?.findViewById<TextView>(
            com.google.android.libraries.places.R.id.places_autocomplete_search_input
        )?.setText(activity.originAddress)
        activity.binding.addressCard.visibility = View.VISIBLE
        activity.binding.addressPanel.addressText.setText(activity.originAddress)
    }
}
