/*
 * Handles the results of the map screen's asynchronous loads and user picks, updating
 * MapaActivity's views and state or opening another screen. The integer kind fixed at construction
 * chooses one branch of invoke, and that branch casts the incoming value to the type it expects: a
 * Firestore query or document snapshot, a Service, or a Location. The branches share the
 * activity's fields. The services list stored by kind 8 is searched by kind 5 for icons, and kind
 * 5 builds a new handler of kind 10 for the driver lookup. Most branches first check isFinishing
 * or isDestroyed so that late results leave a closed screen untouched.
 */
package app.callbacks

import android.content.Intent
import android.location.Location
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.R
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import com.evbevel.auty.activities.SolicitudActivity
import com.evbevel.auty.activities.SolicitudMudanzaActivity
import com.evbevel.auty.models.Service
import app.compat.TaggedWrapper
import app.helpers.AppHelper
import app.helpers.DismissDialogListener
import app.sorting.KeySelector
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements (Any?) -> Unit so an instance can be passed wherever a plain callback function is
 * expected. The caller must pair each kind with the right payload type, because every branch uses
 * an unchecked cast that throws ClassCastException on a mismatch.
 */
class MapaResultHandler(val activity: MapaActivity, val kind: Int) : (Any?) -> Unit {

    override fun invoke(any: Any?) {
        // Any kind other than 0 to 12 falls to the final else branch, which reacts to a deleted
        // place.
        when (kind) {
        0 -> { // nearby drivers: estimate how likely a driver accepts soon
            val snap = any as QuerySnapshot
            // Stops a result that arrives after the screen began closing from touching views or
            // starting UI work.
            if (activity.isFinishing || activity.isDestroyed) Unit
            else {
                val docs = snap.documents
                // With no driver documents the stats are reset and no probability message is
                // posted.
                if (docs.isEmpty()) {
                    activity.resetDemandStats()
                    Unit
                } else {
                    activity.computeDemandStats(docs)
                    val hourOfDay = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
                    val drivers = activity.nearbyDrivers
                    // The base acceptance rate depends only on the driver count from the activity:
                    // 6 or more, 3 to 5, 1 to 2, or none.
                    val baseRate = when {
                        drivers >= 6 -> 0.95; drivers >= 3 -> 0.82
                        drivers >= 1 -> 0.65; else -> 0.35
                    }
                    // Peak hours lower the estimate and midday raises it slightly. Hours 6, 10,
                    // 11, 15, 16 and 21 match no range and add nothing.
                    val factor = when {
                        (hourOfDay in 7..9) || (hourOfDay in 17..20) -> -0.10
                        (hourOfDay in 22..23) || (hourOfDay in 0..5) -> -0.15
                        hourOfDay in 12..14 -> 0.05; else -> 0.0
                    }
                    // The sum is scaled to a percentage, truncated by toInt and clamped to 10..99.
                    // For example, 6 drivers at 13h gives 0.95 + 0.05, about 100, which is clamped
                    // to 99.
                    val finalProb = ((baseRate + factor) * 100).toInt().coerceIn(10, 99)
                    // The wait brackets use 90, 75 and 55 as cutoffs, but the message below uses
                    // 90, 70 and 50. A result of 72 therefore shows the "Buena probabilidad" text
                    // with a "2 a 4 min" wait.
                    val waitTime = when {
                        finalProb >= 90 -> "menos de 1 min"; finalProb >= 75 -> "1 a 2 min"
                        finalProb >= 55 -> "2 a 4 min"; else -> "más de 5 min"
                    }
                    // For example, 0 drivers at 23h gives roughly 20, which falls in the last
                    // branch and suggests a scheduled booking.
                    val msg = when {
                        finalProb >= 90 -> "✅ Muy probable que un conductor acepte rápido. Hay $drivers conductores disponibles cerca ahora."
                        finalProb >= 70 -> "🟡 Buena probabilidad de aceptación. Con $drivers conductores en zona, debería conseguir viaje en $waitTime."
                        finalProb >= 50 -> "\u26a0\ufe0f Disponibilidad moderada. Puede tardar un poco más. Intente en $waitTime o use una Reserva programada."
                        else -> "🔴 Pocos conductores disponibles ahora. Considere programar una reserva para asegurar su viaje."
                    }
                    // Runs the view updates on the main thread, since the snapshot callback may
                    // not run there.
                    activity.runOnUiThread(MultiActionRunnable(activity, finalProb, waitTime, msg))
                }
            }
        }
        1 -> { // service chosen: open the matching request screen
            val service = any as Service
            // A null name becomes empty, so it matches no keyword and is handled as "taxi".
            val servicioNombre = service.name?.lowercase() ?: ""
                val serviceKey = when {
                    servicioNombre.contains("mudanza") -> "mudanza"
                    servicioNombre.contains("grua")    -> "grua"
                    servicioNombre.contains("reserva") -> "reserva"
                    else -> "taxi"
                }
                // Reservations skip the enabled check. For the other keys, no screen is started
                // when isServiceEnabled returns false for that key.
                if (serviceKey != "reserva" && !activity.isServiceEnabled(serviceKey)) { }
                else {
                    // The screen is chosen by testing keywords in the order mudanza, reserva,
                    // grua, which differs from the order used to build serviceKey above. Only the
                    // tow and default screens also receive the nearby driver count.
                    when {
                        servicioNombre.contains("mudanza") -> {
                            val i = Intent(activity, SolicitudMudanzaActivity::class.java)
                            i.putExtra("Servicio", service.name); i.putExtra("IconoURL", service.iconUrl)
                            activity.startActivity(i)
                        }
                        servicioNombre.contains("reserva") -> {
                            val i = Intent(activity, ProgramandoActivity::class.java)
                            i.putExtra("Servicio", service.name); i.putExtra("IconoURL", service.iconUrl)
                            activity.startActivity(i)
                        }
                        servicioNombre.contains("grua") -> {
                            val i = Intent(activity, ServicioGruaActivity::class.java)
                            i.putExtra("Servicio", service.name); i.putExtra("IconoURL", service.iconUrl)
                            i.putExtra("conductoresCerca", activity.nearbyDrivers)
                            activity.startActivity(i)
                        }
                        else -> {
                            val i = Intent(activity, SolicitudActivity::class.java)
                            i.putExtra("Servicio", service.name); i.putExtra("IconoURL", service.iconUrl)
                            i.putExtra("conductoresCerca", activity.nearbyDrivers)
                            activity.startActivity(i)
                        }
                    }
                }
        }
        2 -> { // client profile: greeting and avatar
            val doc = any as DocumentSnapshot
            // Only the first space-separated word is kept, so "Ana María Pérez" greets "Ana". A
            // missing name, or one starting with a space, yields an empty first word and the
            // generic prompt.
            val nombre = (doc.getString("nombre_completo") ?: doc.getString("name") ?: "")
                .split(" ").firstOrNull() ?: ""
            activity.findViewById<TextView>(R.id.tv_saludo).text =
                if (nombre.isNotEmpty()) "Hola, $nombre 👋" else "¿A dónde vamos?"
            val fotoUrl = doc.getString("url_foto") ?: doc.getString("photoUrl") ?: ""
            val ivPerfil = activity.findViewById<android.widget.ImageView>(R.id.iv_avatar_perfil)
            // With no URL the ImageView is left as it was, because no placeholder is applied in
            // that case.
            if (fotoUrl.isNotEmpty()) Glide.with(activity).load(fotoUrl).transform(CircleCrop()).placeholder(R.drawable.ic_user).error(R.drawable.ic_user).into(ivPerfil)
        }
        3 -> { // news badge count
            val snap = any as QuerySnapshot
            val count = snap.size()
            val tv = activity.findViewById<TextView>(R.id.tv_badge_novedades)
            val card = activity.findViewById<MaterialCardView>(R.id.card_badge_novedades)
            // Counts above 99 are capped in the text, so 150 unread items show "99+".
            tv.text = if (count > 99) "99+" else count.toString()
            // The badge is reset to hidden and half size before each animation, so every new
            // snapshot replays the pop-in from the start.
            card.alpha = 0f; card.scaleX = 0.5f; card.scaleY = 0.5f
            card.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(450).setInterpolator(OvershootInterpolator(1.8f)).start()
        }
        4 -> { // service toggles and maintenance notice
            val doc = any as DocumentSnapshot
            // Compares against false so that a missing flag (null) counts as enabled and only an
            // explicit false disables the service.
            activity.taxiEnabled = doc.getBoolean("taxiEnabled") != false
            activity.gruaEnabled = doc.getBoolean("gruaEnabled") != false
            activity.mudanzaEnabled = doc.getBoolean("mudanzaEnabled") != false
            if (doc.getBoolean("maintenanceMode") == true && !activity.isFinishing) {

                    // The action object is handed to the dismiss listener together with the
                    // dialog, which ties what follows the dismissal to the single "Entendido"
                    // button.
                    val accion = PostDismissAction(5)
                    val v  = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_generic_info, null)
                    AppHelper.bindDialogContent(v, "\u2139\ufe0f", "#EFF6FF", "Estamos en mantenimiento", "Autypp está en mantenimiento por unos minutos. Vuelve a intentarlo más tarde.")
                    // Hiding the secondary button leaves a single acknowledgement choice in the
                    // shared info layout.
                    v.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_dialog_secundario).visibility = View.GONE
                    val btnPrimario = v.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_dialog_primario)
                    btnPrimario.text = "Entendido"
                    val dg = AppHelper.createDialog(activity, v)
                    btnPrimario.setOnClickListener(DismissDialogListener(dg, accion, 0))
                    dg.show()

            }
        }
        5 -> { // last completed trip card
            val snap = any as QuerySnapshot
            if (snap.isEmpty || activity.isFinishing || activity.isDestroyed) Unit
            else {
                // Only the first document is used, so the query that produced this snapshot
                // decides which trip counts as the last one.
                val viaje = snap.documents[0]
                val origen = viaje.getString("origin") ?: "Origen"
                val destino = viaje.getString("destination") ?: "Destino"
                // Missing fields fall back to display defaults, such as a price of 0 and a rating
                // of 5.0.
                val precio = viaje.getDouble("price") ?: 0.0
                val calificacion = viaje.getDouble("calificationToDriver") ?: 5.0
                val metodoPago = viaje.getString("metodoPago") ?: "Efectivo"
                val idDriver = viaje.getString("idDriver") ?: ""
                val servicio = viaje.getString("servicio") ?: "Autypp"
                val fecha = viaje.getTimestamp("timestamp")?.let {
                    SimpleDateFormat("dd MMM · hh:mm a", Locale("es", "CO")).format(it.toDate())
                } ?: "Reciente"
                // The currency format has its fraction digits removed, and below the "COP" code is
                // swapped for "$" and spacing is trimmed.
                val formatoMoneda = NumberFormat.getCurrencyInstance(Locale("es", "CO"))
                formatoMoneda.maximumFractionDigits = 0
                // Keeps only the text before the first comma, so "Calle 10, Centro" is shown as
                // "Calle 10".
                activity.findViewById<TextView>(R.id.tv_ultimo_origen).text = origen.split(",")[0]
                activity.findViewById<TextView>(R.id.tv_ultimo_destino).text = destino.split(",")[0]
                val tvPrecio = activity.findViewById<TextView>(R.id.tv_ultimo_precio)
                val precioTexto = formatoMoneda.format(precio)
                tvPrecio.text = precioTexto.replace("COP", "$").trim()
                activity.findViewById<TextView>(R.id.tv_ultimo_servicio).text = servicio.uppercase()
                // Uses the default locale, unlike the eco card, which formats with the es-CO
                // locale.
                activity.findViewById<TextView>(R.id.tv_ultimo_rating).text = String.format("%.1f", calificacion)
                activity.findViewById<TextView>(R.id.tv_ultimo_fecha).text = fecha
                // The label and the icon are both picked from metodoPago with the same cases, so
                // any unknown or missing method shows as cash in both.
                val metodoTexto = when (metodoPago) {
                    "Daviplata", "Daviplata directo" -> "Daviplata"
                    "Bre-B" -> "Bre-B"
                    "Nequi", "Nequi directo" -> "Nequi"
                    "Tarjeta", "Tarjeta déb/créd" -> "Tarjeta"
                    else -> "Efectivo"
                }
                val metodoIcono = when (metodoPago) {
                    "Daviplata", "Daviplata directo" -> R.drawable.ic_daviplata
                    "Bre-B" -> R.drawable.ic_breb
                    "Nequi", "Nequi directo" -> R.drawable.ic_nequi
                    "Tarjeta", "Tarjeta déb/créd" -> R.drawable.ic_tarjeta
                    else -> R.drawable.ic_efectivo
                }
                // Safe calls let layouts that lack these optional views skip the update without a
                // crash.
                activity.findViewById<TextView>(R.id.tv_ultimo_pago)?.text = metodoTexto
                activity.findViewById<ImageView>(R.id.iv_metodo_pago)?.setImageResource(metodoIcono)
                // The repeat button receives the full destination string, not the shortened text
                // shown on the card.
                activity.findViewById<MaterialButton>(R.id.btn_repetir_viaje)?.setOnClickListener(QuickDestinationClickListener(activity, destino, 1))
                val cardUltimo = activity.findViewById<MaterialCardView>(R.id.card_ultimo_viaje)
                cardUltimo?.visibility = View.VISIBLE
                cardUltimo?.alpha = 0f
                cardUltimo?.translationY = 24f
                cardUltimo?.animate()?.alpha(1f)
                    ?.translationY(0f)
                    ?.setDuration(450)
                    ?.setStartDelay(200)
                    ?.setInterpolator(DecelerateInterpolator())
                    ?.start()
                val ivServicio = activity.findViewById<ImageView>(R.id.iv_servicio_ultimo)
                // Clears any tint so a loaded service icon keeps its own colours.
                ivServicio?.imageTintList = null
                // pendingStops holds the list set by the services-list branch (kind 8), matched
                // here by name ignoring case. If that list has not loaded yet, the lookup falls
                // through to Firestore.
                val servicioInfo = activity.pendingStops.firstOrNull { it.name?.equals(servicio, ignoreCase = true) == true }
                val db = activity.db
                val iconUrl = servicioInfo?.iconUrl
                // The Firestore fallback matches the name exactly, including case, unlike the
                // cached lookup.
                if (servicioInfo != null && !iconUrl.isNullOrEmpty()) {
                    Glide.with(activity).load(servicioInfo.iconUrl).circleCrop().placeholder(R.drawable.ic_car).error(R.drawable.ic_car).into(ivServicio)
                } else {
                    // icon not cached locally: look the service up by name
                    db.collection("Services").whereEqualTo("name", servicio).limit(1).get()
                        .addOnSuccessListener(SuccessCallbackListener(20, ActivityCallback(10, activity, ivServicio)))
                }
                // The plate is fetched only when the trip names a driver. The result goes to a new
                // handler of kind 10, which fills the plate pill on this card.
                if (idDriver.isNotEmpty()) {
                    db.collection("Drivers").document(idDriver).get()
                        .addOnSuccessListener(SuccessCallbackListener(21, MapaResultHandler(activity, 10)))
                }
            }
        }
        6 -> { // eco card: CO2 saved over past trips
            val snap = any as QuerySnapshot
            if (!activity.isDestroyed && !activity.isFinishing && !snap.isEmpty) {
                // For each trip the distance is read from the first present field among three
                // names, and trips with none add 0.
                val totalDistanciaKm = snap.sumOf { doc -> doc.getDouble("distancia_km") ?: doc.getDouble("distanciaKm") ?: doc.getDouble("distancia") ?: 0.0 }
                if (!(totalDistanciaKm <= 0.0)) {
                    // Applies the fixed factors to the total: 100 km gives 100 × 0.171 × 0.5 =
                    // 8.55 kg, and 8.55 / 21 ≈ 0.41 trees.
                    val kgCO2eTotal = totalDistanciaKm * 0.171 * 0.5
                    val arbolesEquiv = kgCO2eTotal / 21.0
                    val cv = activity.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_eco_mapa)
                    val tvKg = activity.findViewById<TextView>(R.id.tv_eco_kg_mapa)
                    val tvMsj = activity.findViewById<TextView>(R.id.tv_eco_subtitulo_mapa)
                    if (cv != null && tvKg != null && tvMsj != null) {
                        tvKg.text = String.format(Locale("es", "CO"), "%.1f", kgCO2eTotal)
                        // Below 0.1 trees a generic line is shown. Below 1.0 the singular "árbol"
                        // is used, and from 1.0 the plural.
                        tvMsj.text = when {
                            arbolesEquiv < 0.1 -> "Cada viaje suma 🌳"
                            arbolesEquiv < 1.0 -> String.format(Locale("es", "CO"), "Equivale a %.1f árbol/año", arbolesEquiv)
                            else               -> String.format(Locale("es", "CO"), "Equivale a %.1f árboles/año", arbolesEquiv)
                        }
                        // The card starts hidden and offset, then fades and slides in after a 300
                        // ms delay, 100 ms later than the last-trip card.
                        cv.visibility = View.VISIBLE; cv.alpha = 0f; cv.translationY = 16f
                            cv.animate().alpha(1f)
                                   .translationY(0f)
                                   .setDuration(450)
                                   .setStartDelay(300)
                                   .setInterpolator(DecelerateInterpolator())
                                   .start()
                    }
                }
            }
        }
        7 -> { // location update: move marker and restart the nearby geo query
            val location = any as Location
            val latLng = LatLng(location.latitude, location.longitude)
                activity.lastLocation = latLng; activity.updateUserMarker(latLng, location.bearing)
                val viewModel = activity.viewModel
                val geoFire = GeoFire(FirebaseDatabase.getInstance().getReference("Locations"))
                // Removes the listeners of the previous query before replacing it, so an earlier
                // position stops delivering driver events to the view model.
                viewModel.geoQuery?.removeAllListeners()
                // Queries the "Locations" GeoFire node within a radius of 5.0 km around the new
                // position.
                val query = geoFire.queryAtLocation(GeoLocation(latLng.latitude, latLng.longitude), 5.0)
                viewModel.geoQuery = query
                // Safe calls skip listener registration and counting if no query object was
                // returned.
                query?.addGeoQueryEventListener(TaggedWrapper(viewModel, 19))
                query?.let { activity.countOpeningWhenReady(it) }
        }
        8 -> { // services list
            val snap = any as QuerySnapshot
            // The sorted list becomes the adapter's items and also the pendingStops used for icon
            // lookup on the last-trip card.
            val items = snap.toObjects(Service::class.java).sortedWith(KeySelector(10))
                items.let { listas ->
                    activity.serviceAdapter.items = listas
                    activity.serviceAdapter.notifyDataSetChanged()
                    activity.pendingStops = listas
                }
                // Stops the pull-to-refresh spinner once the list is bound.
                activity.swipeRefresh.isRefreshing = false
        }
        9 -> { // place saved
            // Shows a confirmation and reloads the profile only while the screen is alive.
            if (!activity.isDestroyed && !activity.isFinishing) {
                "Guardado ✓".toast(activity)
                activity.loadClientProfile()
            }
        }
        10 -> { // driver plate on the last trip card
            val doc = any as DocumentSnapshot
            if (!activity.isFinishing && !activity.isDestroyed) {
                val placa = doc.getString("carPlate") ?: doc.getString("placa") ?: doc.getString("plate") ?: ""
                val tvPlaca = activity.findViewById<TextView>(R.id.tv_pill_placa)
                if (placa.isNotEmpty()) { tvPlaca?.text = placa.uppercase(); tvPlaca?.visibility = View.VISIBLE }
                else tvPlaca?.visibility = View.GONE
            }
        }
        11 -> { // favorite places
            val doc = any as DocumentSnapshot
            if (!activity.isDestroyed && !activity.isFinishing) {
                // Safe casts turn a missing or wrongly typed favourites map, or entry, into null,
                // which is passed on to bindPlaceCard.
                val lugares = doc.get("lugares_favoritos") as? Map<*, *>
                activity.bindPlaceCard("casa", lugares?.get("casa") as? Map<*, *>)
                activity.bindPlaceCard("trabajo", lugares?.get("trabajo") as? Map<*, *>)
            }
        }
        12 -> { // drivers snapshot: refresh demand stats
            val snap = any as QuerySnapshot
            if (!activity.isFinishing && !activity.isDestroyed) {
                // Same stats update as kind 0, but without computing or posting the acceptance
                // message.
                if (!snap.isEmpty) activity.computeDemandStats(snap.documents) else { activity.resetDemandStats() }
            }
        }
        else -> { // place deleted
                // Reloads the profile after deletion so the place cards reflect the removed entry.
                if (!activity.isDestroyed && !activity.isFinishing) {
                    "Eliminado".toast(activity)
                    activity.loadClientProfile()
                }
            }
        }
    }
}
