/*
 * Routes callbacks from the Android UI, the map, the activity-result API and Firebase upload tasks
 * to the activity or storage reference held in owner. The method that runs depends on which
 * listener the instance was registered as. Inside onActivityResult and onCameraIdle, kind picks
 * the branch, and each branch casts owner to the type it expects. A mismatched owner/kind pair
 * therefore fails with a ClassCastException. The profile-photo branch (kind 6) makes a second
 * instance with kind 7 as the Continuation, so an upload is followed by a download-URL lookup on
 * the same reference.
 */
package app.callbacks

import androidx.lifecycle.lifecycleScope
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.evbevel.auty.R
import com.evbevel.auty.activities.BaseMapActivity
import com.evbevel.auty.activities.HistorialActivity
import com.evbevel.auty.activities.MapSelectionActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.MisReservasActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.activities.SolicitudActivity
import com.evbevel.auty.models.ParadaCompleta
import kotlinx.coroutines.launch
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationBarView
import permissions.PermissionRequester
import settings.SettingsClickListener


// Single class serving many callback roles; `kind` selects the behaviour and `owner` is its target.
class MultiCallbackDispatcher(
    @JvmField val owner: Any,
    @JvmField val kind: Int
) : ActivityResultCallback<Any?>, NavigationBarView.OnItemSelectedListener, GoogleMap.OnMapLongClickListener,
    GoogleMap.OnCameraIdleListener, Continuation<Any?, Any?> {

    /**
     * Ignores kind and always treats owner as the history screen; the returned Boolean tells the
     * navigation bar whether to mark the tapped item as selected.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        val activity = this.owner as HistorialActivity
        // Each recognised item except the current screen's builds an Intent; the history item
        // returns true at once because that screen is already showing, and unknown ids return
        // false so the selection is rejected.
        val destino = when (id) {
            R.id.nav_guest_mapa -> Intent(activity, MapaActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses an existing map activity on the back stack
                // rather than stacking a new copy above older screens.
                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            R.id.nav_guest_reservas -> Intent(activity, MisReservasActivity::class.java)
            R.id.nav_guest_historial -> return true
            R.id.nav_guest_perfil -> Intent(activity, PerfilUsuarioActivity::class.java)
            else -> return false
        }
        activity.startActivity(destino)
        // Finishing after startActivity removes the history screen, so Back from the new
        // destination does not return to it.
        activity.finish()
        return true
    }

    /**
     * The type of result depends on the contract each kind was registered with: a Boolean for kind
     * 0, a nullable Uri for kind 6, an ActivityResult for kind 8, and a permission-to-granted map
     * for every other kind.
     */
    override fun onActivityResult(result: Any?) {
        val activity = this.owner
        when (this.kind) {
            0 -> {
                val mapAct = activity as BaseMapActivity
                // A false result leaves the map waiting and only shows a warning; onLocationReady
                // runs only when the result is true.
                if (result as Boolean) {
                    mapAct.onLocationReady()
                } else {
                    app.helpers.Messages.showWarning("Debes activar la ubicaci\u00f3n para continuar", mapAct)
                }
            }
            6 -> {
                // A null Uri means the picker returned nothing, so no upload or message happens.
                val uri = result as Uri?
                if (uri != null) {
                    activity as PerfilUsuarioActivity
                    app.helpers.Messages.showInfo(
                        "Subiendo foto...",
                        activity
                    )
                    // The object name depends only on userId, so a new upload replaces the same
                    // user's earlier photo at that path.
                    val reference = activity.storage.reference.child(
                        "profile_photos/" + activity.userId + ".jpg"
                    )
                    // The kind-7 dispatcher runs after putFile finishes and swaps the upload
                    // result for the reference's download-URL task. The listeners below therefore
                    // see a Uri, or the upload's own failure.
                    val task = reference.putFile(uri).continueWithTask(
                        MultiCallbackDispatcher(reference, 7) as Continuation<UploadTask.TaskSnapshot, Task<Uri>>
                    )
                    val callback = ProfileCallback(activity, 1)
                    task.addOnSuccessListener(
                        SuccessDispatcher(10, callback)
                    ).addOnFailureListener(ProfileFailureListener(activity, 0))
                }
            }
            8 -> {
                val activityResult = result as ActivityResult
                // -1 is Activity.RESULT_OK; a cancelled or failed selection leaves every trip
                // field as it was.
                if (activityResult.resultCode == -1) {
                    activity as ProgramandoActivity
                    val data = activityResult.data
                    if (data != null) {
                        // Missing extras fall back to empty names and 0.0 coordinates, price and
                        // distance, so a partial result still overwrites the old values instead of
                        // keeping them.
                        val originName = data.getStringExtra("origin_name") ?: ""
                        activity.originLat = data.getDoubleExtra("origin_lat", 0.0)
                        activity.originLng = data.getDoubleExtra("origin_lng", 0.0)
                        val destName = data.getStringExtra("dest_name") ?: ""
                        activity.destLat = data.getDoubleExtra("dest_lat", 0.0)
                        activity.destLng = data.getDoubleExtra("dest_lng", 0.0)
                        val finalPrice = data.getDoubleExtra("final_price", 0.0)
                        activity.distanceKm = data.getDoubleExtra("distance_km", 0.0)
                        activity.durationMinutes = data.getIntExtra("duration_minutes", 0)
                        val stopsList =
                            data.getParcelableArrayListExtra<ParadaCompleta>("stops")
                                ?: ArrayList<ParadaCompleta>()
                        activity.tvOriginAddress.text = originName
                        activity.tvDestinationAddress.text = destName
                        activity.price = finalPrice
                        // The three collections are cleared before the rebuild; without this, each
                        // new selection would add its stops on top of the previous ones.
                        activity.attributes.clear()
                        activity.stops.clear()
                        activity.layoutDynamicStops.removeAllViews()
                        for (parada in stopsList) {
                            // A blank name only gets a warning and no row, but the stop is still
                            // added to stops below. Stops and attributes can therefore differ in
                            // size. For example, names ["A", " "] give two stops, one attribute
                            // and one visible row.
                            if (parada.nombre.trim().length == 0) {
                                app.helpers.Messages.showWarning(
                                    "La direccion no puede estar vacia",
                                    activity
                                )
                            } else {
                                activity.attributes.add(parada.nombre)
                                // Each non-blank stop becomes one row holding a leading icon, the
                                // stop name stretched by a weight of 1.0, and a delete icon at the
                                // end.
                                val linearLayout = LinearLayout(activity).apply {
                                    orientation = 0
                                    gravity = 16
                                    setPadding(0, 8, 0, 8)
                                }
                                val imageView = ImageView(activity).apply {
                                    layoutParams = LinearLayout.LayoutParams(24, 24).apply {
                                        marginStart = 16
                                    }
                                    setImageResource(2131230911)
                                    imageTintList = ColorStateList.valueOf(-3355444)
                                }
                                val textView = TextView(activity).apply {
                                    text = parada.nombre
                                    // A width of 0 with weight 1.0 makes the text take all the
                                    // space the two fixed-size icons leave free.
                                    layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f).apply {
                                        marginStart = 18
                                    }
                                    setTextColor(Color.parseColor("#424242"))
                                    textSize = 13.0f
                                }
                                val imageView2 = ImageView(activity).apply {
                                    layoutParams = LinearLayout.LayoutParams(32, 32).apply {
                                        marginEnd = 16
                                    }
                                    setImageResource(
                                        android.R.drawable.ic_menu_close_clear_cancel
                                    )
                                    imageTintList = ColorStateList.valueOf(-65536)
                                    // The delete handler gets the stop and its row, so it can act
                                    // on both the data and the view for that one entry.
                                    setOnClickListener(
                                        DeleteActionClickListener(
                                            activity,
                                            parada,
                                            linearLayout,
                                            1
                                        )
                                    )
                                }
                                linearLayout.addView(imageView)
                                linearLayout.addView(textView)
                                linearLayout.addView(imageView2)
                                activity.layoutDynamicStops.addView(linearLayout)
                            }
                            activity.stops.add(parada)
                        }
                        // Runs once after every stop is processed, so the summary reflects the
                        // rebuilt lists rather than a partial state.
                        activity.refreshTripSummary()
                    }
                }
            }
            else -> {
                // Each key is a permission name and each value tells whether it was granted;
                // granted entries are skipped.
                val results = result as Map<*, *>
                for (entry in results.entries) {
                    val permission = entry.key as String
                    if (!(entry.value as Boolean)) {
                        val requester = activity as PermissionRequester
                        // Only a denied fine-location permission produces a dialog; other denials
                        // in the same map pass silently.
                        if (permission == "android.permission.ACCESS_FINE_LOCATION") {
                            // The dialog context comes from the requester's host cast to
                            // MapaActivity, so this branch needs a requester whose host is that
                            // activity.
                            val dialogBuilder = AlertDialog.Builder(requester.host as MapaActivity)
                            dialogBuilder.setTitle("Permiso necesario")
                            // The when picks the text by permission name and uses a generic
                            // message for any name it does not list.
                            dialogBuilder.setMessage(when (permission) {
                                "android.permission.CAMERA" -> {
                                    "Necesitamos acceso a la c\u00e1mara para tomar tu foto de perfil."
                                }
                                "android.permission.POST_NOTIFICATIONS" -> {
                                    "Activa las notificaciones para recibir alertas cuando el conductor acepte tu reserva."
                                }
                                "android.permission.ACCESS_FINE_LOCATION" -> {
                                    "Autypp necesita acceso a tu ubicaci\u00f3n para mostrarte conductores cercanos y calcular rutas."
                                }
                                "android.permission.READ_MEDIA_IMAGES" -> {
                                    "Necesitamos acceso a tu galer\u00eda para que puedas actualizar tu foto de perfil."
                                }
                                "android.permission.READ_EXTERNAL_STORAGE" -> {
                                    "Necesitamos acceso a tu galer\u00eda para que puedas actualizar tu foto de perfil."
                                }
                                else -> {
                                    "Este permiso es necesario para el funcionamiento de la app."
                                }
                            })
                            // The positive button hands control to SettingsClickListener with the
                            // same requester; Cancel only dismisses the dialog.
                            dialogBuilder.setPositiveButton("Abrir ajustes", SettingsClickListener(requester))
                            dialogBuilder.setNegativeButton("Cancelar", null)
                            dialogBuilder.create().show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Called each time the camera stops moving. Kinds 3 to 5 resize a marker icon to the current
     * zoom, and any other kind treats owner as the request screen and follows the camera target.
     */
    override fun onCameraIdle() {
        val obj = this.owner
        when (this.kind) {
            3 -> {
                val mapTripActivity = obj as MapTripActivity
                // A missing map or camera position counts as zoom 16, which gives the base size of
                // 70.
                val zoom = mapTripActivity.googleMap?.cameraPosition?.zoom ?: 16.0f
                // The size doubles with each zoom level above 16 and halves below it, is truncated
                // to Int, then clamped to 40..130. Zoom 16 gives 70, 16.5 gives 98, 17 gives 140
                // and is clamped to 130, and 15 gives 35 and is raised to 40.
                val iconSize = (70.0f * Math.pow(
                        2.0,
                        (zoom - 16).toDouble()
                    ).toFloat()).toInt().coerceIn(40, 130)
                // The bitmap is decoded again on every camera-idle event, then scaled to a square
                // without filtering.
                val decodeResource = BitmapFactory.decodeResource(
                    mapTripActivity.resources,
                    2131230975
                )
                mapTripActivity.driverMarker?.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        Bitmap.createScaledBitmap(
                            decodeResource,
                            iconSize,
                            iconSize,
                            false
                        )
                    )
                )
            }
            4 -> {
                val mapTripGruaActivity = obj as MapTripGruaActivity
                val zoom2 = mapTripGruaActivity.googleMap?.cameraPosition?.zoom ?: 16.0f
                val iconSize2 = (70.0f * Math.pow(
                        2.0,
                        (zoom2 - 16).toDouble()
                    ).toFloat()).toInt().coerceIn(40, 130)
                // The marker is checked first, so no resource lookup or bitmap loading happens
                // before the pickup marker exists.
                if (mapTripGruaActivity.pickupMarker != null) {
                    // getIdentifier returns 0 when no drawable with that name exists in the
                    // package, and the code below turns that 0 into null.
                    val identifier = mapTripGruaActivity.resources.getIdentifier(
                        "ic_grue",
                        "drawable",
                        mapTripGruaActivity.packageName
                    )
                    val num: Int? = if (identifier == 0) {
                        null
                    } else {
                        identifier
                    }
                    // When the named drawable is absent, the fixed resource id is used instead, so
                    // the marker always gets an icon of the computed size.
                    mapTripGruaActivity.pickupMarker?.setIcon(
                        BitmapDescriptorFactory.fromBitmap(
                            mapTripGruaActivity.loadMarkerBitmap(
                                num
                                    ?: 2131230975,
                                iconSize2
                            )
                        )
                    )
                }
            }
            5 -> {
                val mapTripReservaActivity = obj as MapTripReservaActivity
                val zoom3 = mapTripReservaActivity.googleMap?.cameraPosition?.zoom ?: 16.0f
                val iconSize3 = (70.0f * Math.pow(
                        2.0,
                        (zoom3 - 16).toDouble()
                    ).toFloat()).toInt().coerceIn(40, 130)
                // Same scaling as kind 3, applied to the tracked marker on the reservation trip
                // map.
                mapTripReservaActivity.trackedMarker?.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                mapTripReservaActivity.resources,
                                2131230975
                            ),
                            iconSize3,
                            iconSize3,
                            false
                        )
                    )
                )
            }
            else -> {
                val solicitudActivity = obj as SolicitudActivity
                // While suppressCameraUpdates is set, camera stops are ignored, so cameraTarget
                // keeps its last value and no task starts.
                if (!solicitudActivity.suppressCameraUpdates) {
                    solicitudActivity.cameraTarget = solicitudActivity.googleMap?.cameraPosition?.target
                    val latLng = solicitudActivity.cameraTarget
                    if (latLng != null) {
                        // The work runs in the activity's lifecycleScope, so the coroutine is
                        // cancelled when that lifecycle is destroyed; one coroutine starts per
                        // camera stop.
                        solicitudActivity.lifecycleScope.launch(
                            block = CameraTargetTask(
                                solicitudActivity,
                                latLng
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * The first long press sets the origin and the second sets the destination. Once both are set,
     * further long presses do nothing; pickingOrigin is set before onPlaceChosen so that call
     * knows which field the point fills.
     */
    override fun onMapLongClick(latLng: LatLng) {
        val mapSelectionActivity = this.owner as MapSelectionActivity
        if (mapSelectionActivity.origin == null) {
            mapSelectionActivity.pickingOrigin = true
            mapSelectionActivity.onPlaceChosen("Origen en el mapa", latLng)
        } else if (mapSelectionActivity.destination == null) {
            mapSelectionActivity.pickingOrigin = false
            mapSelectionActivity.onPlaceChosen("Destino en el mapa", latLng)
        }
    }

    /**
     * Used as the kind-7 Continuation, with owner being the StorageReference that was uploaded to.
     */
    override fun then(task: Task<Any?>): Any? {
        val obj = this.owner
        // Rethrowing the upload's exception makes the chained task fail with the original cause,
        // so the failure listener gets that error. An unsuccessful task without an exception still
        // goes on to request the URL.
        if (!task.isSuccessful) {
            val exception = task.exception
            if (exception != null) {
                throw exception
            }
        }
        // Returns the reference's download-URL task, which continueWithTask waits on; its Uri
        // becomes the result seen by the success listener.
        return (obj as StorageReference).downloadUrl
    }
}
