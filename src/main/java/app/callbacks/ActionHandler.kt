/*
 * Adapts many unrelated asynchronous results, such as location fixes, Firestore snapshots, sign-in
 * results and callable-function responses, to one function type, so a single class can serve as
 * the listener for each of them. The constructor fixes which branch runs through kind, and target
 * carries the object that branch acts on, cast to the type that branch expects, while p1 is the
 * value the caller delivers. A mismatched kind and target, or an unexpected p1 type, fails with a
 * ClassCastException at the cast. Most branches return Unit; the equality branch returns a
 * Boolean, the function branch returns whatever the wrapped function returns, and the fallback
 * returns a string.
 */
package app.callbacks

import android.content.Intent
import android.location.Location
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.helpers.DirectionsCallback
import app.helpers.DirectionsStep
import app.helpers.AppHelper
import app.helpers.LegInfo
import app.helpers.RouteResult
import app.helpers.RouteResult2
import app.helpers.RouteStep
import app.helpers.TariffCalculator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.AuthResult
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.HttpsCallableResult
import com.evbevel.auty.R
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.MapSelectionActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MisReservasActivity
import com.evbevel.auty.activities.OtpVerificationActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import com.evbevel.auty.activities.SolicitudMudanzaActivity
import com.evbevel.auty.fragments.ChatbotBottomSheet
import com.evbevel.auty.models.BookingReserva
import com.evbevel.auty.models.DriversReservas
import com.evbevel.auty.models.ParadaCompleta
import com.evbevel.auty.models.TarifaCiudad
import com.evbevel.auty.notification.NotificationAuty
import kotlinx.coroutines.launch

/** Shared one-argument callback; [kind] selects which handler runs against [target]. */
class ActionHandler(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?) -> Any? {
    /**
     * Branches written with run leave early through return@run and then reach the final return
     * Unit, while a plain return inside run exits invoke itself with that value.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Timeout branches for the two waiting screens warn the user first and only then
            // navigate to the map screen.
            0 -> { val _activity = target as EsperaGruaActivity
                app.helpers.Messages.showWarning("Tiempo de espera agotado", _activity)
                _activity.openMap()
            }
            1 -> { val _activity = target as EsperaMudanzaActivity
                app.helpers.Messages.showWarning("Tiempo de espera agotado", _activity)
                _activity.goToMap()
            }
            // A null fix ends the branch, and the current position becomes the pickup only while
            // no origin is set, so a late location update never replaces an origin already chosen.
            2 -> run { val location = p1 as Location? ?: return@run
                val _activity = target as MapSelectionActivity
                if (_activity.originLatLng != null) return@run
                // The flag is set before onPlaceChosen runs, so that call already sees it as true.
                _activity.pickingOrigin = true
                _activity.onPlaceChosen("Lugar de recogida", LatLng(location.latitude, location.longitude))
            }
            3 -> { val _activity = target as MapTripActivity
                // Both trip screens follow the same order: remove the booking listener, clear the
                // field, show the message, then leave the screen.
                _activity.bookingListener?.remove()
                _activity.bookingListener = null
                app.helpers.Messages.showSuccess("Servicio cancelado", _activity)
                _activity.finish()
            }
            4 -> { val _activity = target as MapTripGruaActivity
                _activity.bookingListener?.remove()
                _activity.bookingListener = null
                app.helpers.Messages.showSuccess("Servicio cancelado", _activity)
                _activity.openMapActivity()
            }
            5 -> run { val doc = p1 as DocumentSnapshot
                // The value is read from metodosPago.daviplata.cedula; a missing level or a value
                // of the wrong type ends the branch, and an empty string leaves the field
                // untouched.
                val metodosPago = doc.get("metodosPago") as? Map<*, *>
                val cedula = (metodosPago?.get("daviplata") as? Map<*, *>)?.get("cedula") as? String ?: return@run
                if (cedula.isNotEmpty()) (target as EditText?)?.setText(cedula)
            }
            6 -> run { @Suppress("UNCHECKED_CAST") val reservas = p1 as List<BookingReserva>
                // Totals cover the whole list, and a null precio adds 0 to the income.
                val total = reservas.size
                val aceptadas = reservas.count { it.status == "accepted" }
                // Income is shown in truncated thousands: a total of 850,000 gives 850 and "$
                // 850K", while 2,500,000 gives 2500, which is at least 1000, so 2500 / 1000 = 2
                // and "$ 2M", with the remaining 500K dropped by integer division.
                val ingresosK = (reservas.sumOf { it.precio ?: 0.0 } / 1000).toInt()
                val activity = target as MisReservasActivity
                // Views are looked up as nullable, so a layout without one of these IDs just skips
                // that label.
                activity.findViewById<TextView?>(R.id.res_txt_total)?.text = total.toString()
                activity.findViewById<TextView?>(R.id.res_txt_aceptadas)?.text = aceptadas.toString()
                activity.findViewById<TextView?>(R.id.res_txt_ingresos)?.text =
                    if (ingresosK >= 1000) "$ ${ingresosK / 1000}M" else "$ ${ingresosK}K"
            }
            7 -> run { val authResult = p1 as AuthResult
                val user = authResult.user
                val activity = target as OtpVerificationActivity
                // A sign-in result without a user clears the loading state, shows an error and
                // writes nothing.
                if (user == null) {
                    activity.setLoading(false)
                    app.helpers.Messages.showError("Error inesperado", activity)
                    return@run
                }
                // A missing additionalUserInfo counts as an existing user.
                val isNew = authResult.additionalUserInfo?.isNewUser ?: false
                val uid = user.uid
                // db is a delegated local whose value comes from the activity's auxLazy.
                val db by activity.auxLazy
                // A full client document is written when the screen is in registration mode or the
                // sign-in reports a new user; merge keeps any stored fields not listed, and each
                // server timestamp is filled in by Firestore when the write is applied.
                if (activity.mode == "registro" || isNew) {
                    db.collection("Clients").document(uid).set(mapOf(
                        "id" to uid, "nombre_completo" to activity.userName,
                        "telefono" to activity.phoneNumber, "telefono_verificado" to true,
                        "telefono_fecha_verificacion" to FieldValue.serverTimestamp(),
                        "proveedor" to "phone", "terminos_aceptados" to true,
                        "terminos_fecha" to FieldValue.serverTimestamp(),
                        "terminos_version" to "mayo_2026",
                        "fecha_registro" to FieldValue.serverTimestamp()
                    ), SetOptions.merge()).addOnSuccessListener(SuccessDispatcher(5, OtpTokenCallback(activity, uid, 0)))
                        .addOnFailureListener(OtpFailureListener(activity, 0))
                } else {
                    // A returning user only gets the phone fields updated, with merge keeping the
                    // rest of the stored profile; success and failure go to different listeners
                    // than in the registration path.
                    db.collection("Clients").document(uid).set(mapOf(
                        "telefono" to activity.phoneNumber, "telefono_verificado" to true,
                        "telefono_fecha_verificacion" to FieldValue.serverTimestamp()
                    ), SetOptions.merge()).addOnSuccessListener(SuccessDispatcher(6, OtpTokenCallback(activity, uid, 1)))
                        .addOnFailureListener(DialogFailureListener2(7, activity, uid))
                }
            }
            // Two stops count as equal when their nombre matches, even if other fields differ, and
            // the Boolean is returned from invoke.
            8 -> run { return (p1 as ParadaCompleta).nombre == (target as ParadaCompleta).nombre }
            9 -> run { val _activity = target as ServicioGruaActivity
                // A null location shows an error and leaves the origin unchanged.
                val location = p1 as Location?
                if (location == null) {
                    app.helpers.Messages.showError("No se pudo obtener la ubicación", _activity)
                    return@run
                }
                val origenNuevo = LatLng(location.latitude, location.longitude)
                // The origin is assigned, then read back with !! for the camera; it cannot be null
                // because it was just set.
                _activity.originLatLng = origenNuevo
                _activity.showOriginMarker("Origen", origenNuevo)
                val origen = _activity.originLatLng!!
                // With no map yet the camera move is skipped, though the marker call above has
                // already run.
                _activity.googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(origen).zoom(16f).build()))
                // The lookup runs in the activity's lifecycleScope, so it is cancelled when the
                // activity is destroyed.
                _activity.lifecycleScope.launch { loadNearbyTow(_activity, LatLng(location.latitude, location.longitude)) }
            }
            10 -> run { val result = p1 as QuerySnapshot
                // No result leaves the user on the request screen; otherwise only the first
                // document is used.
                if (result.isEmpty) return@run
                val bookingId = result.documents[0].id
                val status = result.documents[0].getString("status") ?: ""
                val activity = target as SolicitudMudanzaActivity
                // Status create or waiting_list opens the waiting screen under idBookingExistente;
                // any other status, including a missing one read as an empty string, opens the
                // trip screen under idBooking. The request screen then finishes, so going back
                // skips it.
                activity.startActivity(if (status == "create" || status == "waiting_list") Intent(activity, EsperaMudanzaActivity::class.java).putExtra("idBookingExistente", bookingId) else Intent(activity, MapTripMudanzaActivity::class.java).putExtra("idBooking", bookingId))
                activity.finish()
            }
            11 -> run { return (target as () -> Any?).invoke() }
            12 -> run { val resp = p1 as HttpsCallableResult
                val _activity = target as ChatbotBottomSheet
                // A response can arrive after the sheet is closed; the isAdded check stops the
                // branch before it touches a detached fragment.
                if (!_activity.isAdded) return@run
                _activity.setTyping(false)
                // A missing or non-string respuesta falls back to the apology text, which is both
                // shown and recorded in the history.
                val respuesta = (resp.data as? Map<*, *>)?.get("respuesta") as? String
                    ?: "Lo siento, no pude procesar tu mensaje. Intenta de nuevo."
                _activity.addBotMessage(respuesta)
                val history = _activity.history
                // The history stores the result of toHistoryContent, not the text as shown.
                history.add(mapOf("role" to "assistant", "content" to ChatbotBottomSheet.toHistoryContent(respuesta)))
                // Only the most recent 20 messages are kept
                if (history.size > 20) history.removeAt(0)
            }
            13 -> { val _activity = target as NotificationAuty
                // Mode 0 is MODE_PRIVATE, and apply writes the removal of pending_token
                // asynchronously.
                _activity.getSharedPreferences("fcm", 0).edit().remove("pending_token").apply()
            }
            14 -> run { val resp = p1 as HttpsCallableResult
                val _this = target as DirectionsCallback
                try {
                    // Data that is not a map, or a step or leg that is not a map, throws here; the
                    // catch logs the error, reports it and calls onFailure instead of onSuccess.
                    val data = resp.data as Map<*, *>
                    val secs = (data["duration_sec"] as? Number)?.toLong() ?: 0L
                    // Traffic duration falls back to the plain duration: duration_sec 600 with no
                    // traffic value gives 600 for both.
                    val secsTraffic = (data["duration_traffic_sec"] as? Number)?.toLong() ?: secs
                    val meters = (data["distance_m"] as? Number)?.toLong() ?: 0L
                    val polyline = data["overview_polyline"] as? String ?: ""
                    // A missing steps list gives no steps; an empty step polyline is not decoded
                    // and yields an empty point list, and missing start coordinates become 0.0.
                    val steps = (data["steps"] as? List<*>).orEmpty().map { raw ->
                        val stepMap = raw as Map<*, *>
                        DirectionsStep(
                            polylinePoints = (stepMap["polyline"] as? String ?: "").takeIf { it.isNotEmpty() }
                                ?.let { app.helpers.Directions.decodePolyline(it) }.orEmpty(),
                            durationSec = (stepMap["duration_sec"] as? Number)?.toLong() ?: 0L,
                            distanceMeters = (stepMap["distance_m"] as? Number)?.toLong() ?: 0L,
                            startLat = (stepMap["start_lat"] as? Number)?.toDouble() ?: 0.0,
                            startLng = (stepMap["start_lng"] as? Number)?.toDouble() ?: 0.0,
                            htmlInstructions = stepMap["html_instructions"] as? String ?: "",
                            maneuver = stepMap["maneuver"] as? String,
                        )
                    }
                    // Legs follow the same defaults, and each leg's traffic duration falls back to
                    // its own duration_sec and then to 0.
                    val legs = (data["legs"] as? List<*>).orEmpty().map { raw ->
                        val legMap = raw as Map<*, *>
                        LegInfo(
                            distanceMeters = (legMap["distance_m"] as? Number)?.toLong() ?: 0L,
                            durationSec = (legMap["duration_sec"] as? Number)?.toLong() ?: 0L,
                            durationTrafficSec = ((legMap["duration_traffic_sec"] as? Number)?.toLong()
                                ?: (legMap["duration_sec"] as? Number)?.toLong() ?: 0L),
                            startAddress = legMap["start_address"] as? String ?: "",
                            endAddress = legMap["end_address"] as? String ?: "",
                        )
                    }
                    (_this).onSuccess(RouteResult(secs, secsTraffic, meters, steps, polyline, legs))
                } catch (e: Exception) {
                    AppHelper.logger.logError("DirectionsProxy", e)
                    AppHelper.reportException("DirectionsProxy.parse", e)
                    _this.onFailure(e)
                }
            }
            15 -> run { val resp = p1 as HttpsCallableResult
                try {
                    // Parse failures are only logged and reported, so showRiskComparison is not
                    // called for that response.
                    val data = resp.data as Map<*, *>
                    val rutas = (data["rutas"] as? List<*>).orEmpty().map { m ->
                        val item = m as Map<*, *>
                        RouteStep(
                            polyline    = (item["overview_polyline"] as? String ?: "").takeIf { it.isNotEmpty() }?.let { app.helpers.Directions.decodePolyline(it) }.orEmpty(),
                            distanciaKm = ((item["distance_m"] as? Number)?.toDouble() ?: 0.0) / 1000.0,
                            tiempoMin   = ((item["duration_traffic_sec"] as? Number)?.toDouble() ?: (item["duration_sec"] as? Number)?.toDouble() ?: 0.0) / 60.0,
                            riskScore   = (item["riskScore"] as? Number)?.toDouble() ?: 0.0,
                            riskLabel   = item["riskLevel"] as? String ?: "BAJO",
                            esRapida    = item["esRapida"] as? Boolean ?: false,
                            esSegura    = item["esSegura"] as? Boolean ?: false,
                        )
                    }
                    (target as SolicitudListener).showRiskComparison(RouteResult2(rutas, (data["elegidaRapidaIdx"] as? Number)?.toInt() ?: 0, (data["elegidaSeguraIdx"] as? Number)?.toInt() ?: 0))
                } catch (e: Exception) {
                    AppHelper.logger.logError("RutaSeguraProxy", e)
                    AppHelper.reportException("RutaSeguraProxy.parse", e)
                }
            }
            16 -> run { val doc = p1 as DocumentSnapshot?
                if (doc != null && doc.exists()) {
                    // Each setting keeps its current value when its key is absent or not a number,
                    // so a partial document changes only the keys it has.
                    TariffCalculator.minimumFare = doc.getDouble("seguridadVial") ?: TariffCalculator.minimumFare
                    TariffCalculator.demandMultiplier = doc.getDouble("estimado_factor_min") ?: TariffCalculator.demandMultiplier
                    TariffCalculator.surgeRate = doc.getDouble("estimado_factor_max") ?: TariffCalculator.surgeRate
                    TariffCalculator.nightRate = doc.getDouble("buffer_hora_pico_pct") ?: TariffCalculator.nightRate
                    TariffCalculator.ratePerKm = doc.getDouble("buffer_normal_pct") ?: TariffCalculator.ratePerKm
                    (doc.get("franjas_hora_pico") as? List<*>)?.map { itemObj ->
                        val item = itemObj as Map<*, *>
                        // A band is kept only when both hours are present and start is below end;
                        // IntRange is inclusive, so 7 and 9 give 7..9 containing 9, while 22 and 2
                        // are dropped. If no band survives, timeRanges stays as it was.
                        val s = (item["inicio_h"] as? Number)?.toInt()
                        val e = (item["fin_h"] as? Number)?.toInt()
                        if (s != null && e != null && s < e) IntRange(s, e) else null
                    }?.filterNotNull()?.takeIf { it.isNotEmpty() }?.let { TariffCalculator.timeRanges = it }
                    TariffCalculator.peakFactor = doc.getDouble("fraccion_trancon_pico") ?: TariffCalculator.peakFactor
                    TariffCalculator.offPeakFactor = doc.getDouble("fraccion_trancon_normal") ?: TariffCalculator.offPeakFactor
                    // The Bogotá entry is rebuilt from the document, with each missing price taken
                    // from defaultCity; night and holiday surcharges come only from the default,
                    // and the two traffic fields try the snake_case key before the camelCase one.
                    val default = TariffCalculator.defaultCity
                    TariffCalculator.cityTariffs["bogota"] = TarifaCiudad(
                        "bogota", "Bogotá",
                        banderazo = doc.getDouble("banderazo") ?: default.banderazo,
                        precioPorKm = doc.getDouble("km") ?: default.precioPorKm,
                        precioPorMinuto = doc.getDouble("min") ?: default.precioPorMinuto,
                        carreraMinima = doc.getDouble("minValue") ?: default.carreraMinima,
                        seguridadVial = doc.getDouble("seguridadVial") ?: default.seguridadVial,
                        recargoNocturno = default.recargoNocturno, recargoFestivo = default.recargoFestivo,
                        recargoAeropuerto = doc.getDouble("recargoAeropuerto") ?: default.recargoAeropuerto,
                        recargoPuerta = doc.getDouble("recargoPuerta") ?: default.recargoPuerta,
                        tarifaMinTrancon = doc.getDouble("tarifa_min_trancon") ?: doc.getDouble("tarifaMinTrancon") ?: default.tarifaMinTrancon,
                        umbralVelocidadTrancon = doc.getDouble("umbral_velocidad_trancon") ?: doc.getDouble("umbralVelocidadTrancon") ?: default.umbralVelocidadTrancon
                    )
                } else Log.w("TarifaEngine", "Configs/prices_taxi no existe — usando Bogotá por defecto")
                // The flag is set and the callback runs whether or not the document exists, so the
                // caller goes on with the current values when it is missing.
                TariffCalculator.overrideActive = true
                @Suppress("UNCHECKED_CAST")
                (target as () -> Any?).invoke()
            }
            // Documents that fail to map are dropped from the list, and each kept booking gets its
            // id from the document ID through copy.
            17 -> run { val reservas = (p1 as QuerySnapshot).mapNotNull { doc ->
                    try { doc.toObject(DriversReservas::class.java).copy(id = doc.id) } catch (e: Exception) { null }
                }
                (target as ProgramandoResultHandler).invoke(reservas)
            }
            // Element formatter for a collection's string form
            else -> return if (p1 === target) "(this Collection)" else p1.toString()
        }
        // Branches that did not return a value of their own finish here with Unit.
        return Unit
    }
}
