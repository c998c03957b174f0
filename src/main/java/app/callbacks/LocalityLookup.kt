/*
 * Turns a coordinate into a lowercase locality name with accents and ñ folded, using only the
 * geocoder's first result. A missing locality gives "desconocido", and any exception gives
 * "intermunicipal".
 */
package app.callbacks

import com.evbevel.auty.activities.MapSelectionActivity
import java.util.Locale

class LocalityLookup(
    private val activity: MapSelectionActivity,
    private val latitude: Double,
    private val longitude: Double
) {

    public final fun lookup(): String {
        try {
            val results =
                this.activity.geocoder.getFromLocation(this.latitude, this.longitude, 1)
            val locality = results?.firstOrNull()?.locality
                ?: "desconocido"
            // Example: "Bogotá " becomes "bogota".
            return locality.lowercase(Locale.ROOT).replace("á", "a").replace("é", "e")
                .replace("í", "i").replace("ó", "o").replace("ú", "u").replace("ñ", "n").trim()
        } catch (e: Exception) {
            return "intermunicipal"
        }
    }

}
