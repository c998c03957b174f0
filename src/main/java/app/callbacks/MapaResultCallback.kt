/*
 * Receives activity results for the map screen and routes them by mode. Modes 1 and 2 take a place
 * picked in Places Autocomplete and save it as the home or work place, and mode 3 starts a request
 * to the picked place. Any other mode treats the result as speech recognition output. Spoken text
 * is matched first against saved-place keywords and then against service categories, and a trip
 * request is cut down to the destination before SolicitudActivity opens. The activity's mapFlag
 * and the tint of btnMiUbicacion change together between this callback and the activity.
 */
package app.callbacks

import android.content.Intent
import android.content.res.ColorStateList
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.button.MaterialButton
import com.evbevel.auty.R
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import com.evbevel.auty.activities.SolicitudActivity
import com.evbevel.auty.activities.SolicitudMudanzaActivity
import java.util.Locale

class MapaResultCallback(private val activity: MapaActivity, private val mode: Int) : ActivityResultCallback<Any> {
    override fun onActivityResult(value: Any) {
        when (mode) {
            1 -> {
                val result = value as ActivityResult
                // -1 is Activity.RESULT_OK, so a cancelled picker leaves everything unchanged.
                if (result.resultCode != -1) return
                val intent = result.data
                if (intent == null) return
                val place: Place = Autocomplete.getPlaceFromIntent(intent)
                val latLng: LatLng? = place.latLng
                // A place without coordinates is dropped, because savePlace needs a latitude and a
                // longitude.
                if (latLng == null) return
                val displayAddress: String
                val address: String? = place.address
                // The shown text falls back from the address to the name and then to an empty
                // string.
                if (address != null) displayAddress = address else {
                    val pName: String? = place.name
                    if (pName != null) displayAddress = pName else displayAddress = ""
                }
                // This matches mode 2 except for the key; "casa" or "trabajo" selects which saved
                // place is written.
                activity.savePlace("casa", displayAddress, latLng.latitude, latLng.longitude)
                return
            }
            2 -> {
                val result = value as ActivityResult
                if (result.resultCode != -1) return
                val intent = result.data
                if (intent == null) return
                val place: Place = Autocomplete.getPlaceFromIntent(intent)
                val latLng: LatLng? = place.latLng
                if (latLng == null) return
                val displayAddress: String
                val address: String? = place.address
                if (address != null) displayAddress = address else {
                    val pName: String? = place.name
                    if (pName != null) displayAddress = pName else displayAddress = ""
                }
                activity.savePlace("trabajo", displayAddress, latLng.latitude, latLng.longitude)
                return
            }
            3 -> {
                val result = value as ActivityResult
                if (result.resultCode != -1) return
                val intent = result.data
                if (intent == null) return
                val place: Place = Autocomplete.getPlaceFromIntent(intent)
                val displayAddress: String
                val address: String? = place.address
                if (address != null) displayAddress = address else {
                    val pName: String? = place.name
                    if (pName != null) displayAddress = pName else displayAddress = ""
                }
                val latLng: LatLng? = place.latLng
                // The address is resolved before this check here, but a null latLng still returns
                // without starting a request.
                if (latLng == null) return
                activity.goToSolicitud(displayAddress, latLng.latitude, latLng.longitude)
                return
            }
            else -> {
                val result = value as ActivityResult
                // The flag and the white icon tint (-1 is opaque white as an ARGB int) are reset
                // for every voice result, including a cancelled one, because this runs before the
                // result code check.
                activity.mapFlag = false
                val btnMyLocation = activity.findViewById<MaterialButton?>(R.id.btnMiUbicacion)
                btnMyLocation?.setIconTint(ColorStateList.valueOf(-1))
                if (result.resultCode != -1) return
                val matches = result.data?.getStringArrayListExtra("android.speech.extra.RESULTS")
                val spoken: String = matches?.getOrNull(0).orEmpty()
                // Missing data, an empty result list and an empty first entry all end here.
                if (spoken.isEmpty()) return
                // Lowercased with Locale.ROOT so the substring checks below compare against a
                // single casing.
                val lowerCase: String = spoken.lowercase(Locale.ROOT)

                // First saved place whose keywords appear in the spoken text
                val placeEntry = activity.placeKeywords.entries.firstOrNull { entry ->
                    entry.value.any { lowerCase.contains(it) }
                }
                // A saved-place match wins over any category, so a phrase that also names a
                // service still goes to the saved place.
                val placeKey: String? = placeEntry?.key
                if (placeKey != null) {
                    val currentUser: com.google.firebase.auth.FirebaseUser? = activity.auth.currentUser
                    if (currentUser != null) {
                        val uid: String? = currentUser.uid
                        if (uid != null) {
                            // The client document is read first; its success listener gets
                            // placeKey through ActivityCallback, and a failure goes to
                            // MapaFailureListener in mode 4.
                            val savePlaceListener = SuccessCallbackListener(23, ActivityCallback(11, activity, placeKey))
                            activity.firestore.collection("Clients").document(uid).get()
                                .addOnSuccessListener(savePlaceListener)
                                .addOnFailureListener(MapaFailureListener(activity, 4))
                            return
                        }
                    }
                    // Reached when there is no signed-in user or no uid, so no lookup starts.
                    activity.speak("Inicia sesión primero.", "ID_INFO")
                    return
                }

                // First service category whose keywords appear in the spoken text, trips by default
                val catMatch = activity.categoryKeywords.entries.firstOrNull { entry ->
                    entry.value.any { lowerCase.contains(it) }
                }
                // Text that matches no category is treated as a trip request.
                val categoryName: String = catMatch?.key ?: "VIAJE"
                // Scheduling opens without an isServiceEnabled check, unlike the moving and tow
                // branches.
                if (categoryName == "PROGRAMAR") {
                    activity.speak("Abriendo reservas.", "ID_INFO")
                    activity.startActivity(Intent(activity, ProgramandoActivity::class.java).putExtra("Servicio", "Carro").putExtra("desde_voz", true))
                    return
                }
                if (categoryName == "MUDANZAS") {
                    // A disabled service returns here without this callback speaking anything.
                    if (!activity.isServiceEnabled("mudanza")) return
                    activity.speak("Abriendo solicitud de mudanza.", "ID_INFO")
                    activity.startActivity(Intent(activity, SolicitudMudanzaActivity::class.java).putExtra("desde_voz", true))
                    return
                }
                if (categoryName == "GRUA") {
                    if (!activity.isServiceEnabled("grua")) return
                    activity.speak("Abriendo servicio de grúa.", "ID_INFO")
                    activity.startActivity(Intent(activity, ServicioGruaActivity::class.java).putExtra("desde_voz", true))
                    return
                }
                // Any other matched category is only announced as unavailable.
                if (categoryName != "VIAJE") {
                    activity.speak("El servicio de $categoryName no está disponible aún.", "ID_INFO")
                    return
                }

                // Strip request phrases so only the destination remains; longer phrases go first
                var cleaned: String = lowerCase
                // Each phrase is removed wherever it occurs, not only at the start. Longer forms
                // come first: in the reverse order, "pídeme una moto" would leave "a moto". For
                // example, "necesito un viaje a la universidad" loses "necesito un" and "viaje a"
                // and trims to "la universidad".
                for (prefix in listOf("pídeme una", "pídeme un", "necesito una", "necesito un", "quiero una", "quiero un", "viaje a", "moto a", "grúa a", "mudanza a", "trasteo a", "ir al", "ir a", "hacia")) {
                    cleaned = cleaned.replace(prefix, "", false)
                }

                var finalText: String = cleaned.trim()
                val arg = finalText
                if (arg.isNotEmpty()) {
                    // Only the first character is uppercased, so "la universidad" becomes "La
                    // universidad".
                    val firstChar: String = arg.get(0).toString()
                    val upperFirst: String = firstChar.uppercase(Locale.ROOT)
                    finalText = upperFirst + arg.substring(1)
                }

                // If fewer than three characters remain, as when saying only "ir a", the screen
                // asks again with mapFlag set and a blue icon instead of opening a request.
                if (finalText.length < 3) {
                    activity.mapFlag = true
                    val btnRetry = activity.findViewById<MaterialButton?>(R.id.btnMiUbicacion)
                    btnRetry?.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.primary_blue)))
                    activity.speak("¿A qué dirección quieres ir?", "ID_INVITACION")
                    return
                }
                // The taxi check comes after the length check, so a too-short destination is asked
                // for again even when taxi is disabled.
                if (!activity.isServiceEnabled("taxi")) return
                activity.speak("Buscando tu viaje hacia $finalText", "ID_INFO")
                // categoryName can only be "VIAJE" here, so that is the Servicio extra.
                val serviceName: String = categoryName
                val destination: String = finalText
                val intent = Intent(activity, SolicitudActivity::class.java).putExtra("destino_ia", destination)
                intent.putExtra("Servicio", serviceName)
                intent.putExtra("conductoresCerca", activity.nearbyDrivers)
                activity.startActivity(intent)
                return
            }
        }
    }
}
