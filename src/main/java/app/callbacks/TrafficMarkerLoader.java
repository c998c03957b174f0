/*
 * A coroutine body that turns a JSON array of map elements into traffic signal and speed camera
 * markers on the trip map, placed at each element's lat and lon. Markers are kept in two maps on
 * the activity, keyed by a coordinate string, so points already shown are skipped and a repeated
 * load adds only new ones. After the loop, each non-empty map restarts its blinking job in the
 * activity's lifecycle scope, cancelling the previous one. All work runs in one invokeSuspend call
 * with no suspension point.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evbevel.auty.activities.MapTripActivity;


import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrafficMarkerLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final /* synthetic */ MapTripActivity activity;
    public final /* synthetic */ JSONArray elements;

    public TrafficMarkerLoader(MapTripActivity mapTripActivity, JSONArray elements, Continuation continuation) {
        super(2, continuation);
        this.activity = mapTripActivity;
        this.elements = elements;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new TrafficMarkerLoader(this.activity, this.elements, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        // invoke builds a fresh copy and runs it at once with Unit as the resume value. Because
        // the body never suspends, the markers exist before invoke returns, and it returns Unit
        // unless the body throws.
        TrafficMarkerLoader trafficMarkerLoader = (TrafficMarkerLoader) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        trafficMarkerLoader.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        try {
            // Rethrows a failure passed in as the resume value before any marker work starts.
            kotlin.ResultKt.throwOnFailure(obj);
            MapTripActivity mapTripActivity = this.activity;
            // Stops early when the activity is finishing, so no markers or blink jobs are created
            // for a screen that is closing.
            if (mapTripActivity.isFinishing()) {
                return Unit.INSTANCE;
            }
            JSONArray elements = this.elements;
            int length = elements.length();
            int i = 0;
            while (i < length) {
                // getJSONObject throws JSONException for an entry that is not an object; that ends
                // the whole loop through the catch below, and markers added for earlier entries
                // stay.
                JSONObject element = elements.getJSONObject(i);
                double lat = element.optDouble("lat", 0.0d);
                double lon = element.optDouble("lon", 0.0d);
                // Elements without coordinates read as 0.0 and are skipped; a point at exactly 0,0
                // is skipped too.
                if (lat != 0.0d || lon != 0.0d) {
                    // The key uses Double.toString: lat 4.6 and lon -74.08 give "4.6--74.08".
                    // Equal coordinates always produce equal keys, and deduplication relies on
                    // that.
                    String key = lat + "-" + lon;
                    JSONObject tags = element.optJSONObject("tags");
                    // A missing tags object or highway tag becomes "", which matches neither
                    // branch, so the element is ignored.
                    String highway = tags != null ? tags.optString("highway") : null;
                    if (highway == null) {
                        highway = "";
                    }
                    if (highway.equals("traffic_signals")) {
                        // Traffic signals are stored in the map from getDriverMarkers() and speed
                        // cameras in the one from getVehicleMarkers(); the blink jobs after the
                        // loop read those same maps.
                        Map markers = mapTripActivity.getDriverMarkers();
                        if (!markers.containsKey(key)) {
                            GoogleMap googleMap = mapTripActivity.getGoogleMap();
                            // With no map yet, the element is skipped and no key is stored, so a
                            // later load can still add it.
                            if (googleMap != null) {
                                // zIndex 5 keeps signal markers below camera markers (6) where
                                // they overlap; anchor 0.5, 0.5 centres the icon on the point.
                                Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title("Semáforo").icon(mapTripActivity.createPinIcon(true)).anchor(0.5f, 0.5f).zIndex(5.0f));
                                if (marker != null) {
                                    markers.put(key, marker);
                                }
                            }
                        }
                    } else if (highway.equals("speed_camera")) {
                        Map markers = mapTripActivity.getVehicleMarkers();
                        if (!markers.containsKey(key)) {
                            GoogleMap googleMap = mapTripActivity.getGoogleMap();
                            if (googleMap != null) {
                                MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lon)).title("Cámara de velocidad");
                                // Each camera gets its own 52×52 bitmap: a filled rounded
                                // rectangle, an outline in a second colour, a white inset, two
                                // concentric circles and a small accent rectangle on the right.
                                Bitmap bitmap = Bitmap.createBitmap(52, 52, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                Paint paint = new Paint(1);
                                paint.setColor(Color.parseColor("#C62828"));
                                canvas.drawRoundRect(new RectF(4.0f, 8.0f, 48.0f, 44.0f), 8.0f, 8.0f, paint);
                                paint.setColor(Color.parseColor("#7F0000"));
                                // The same rectangle is drawn again in stroke style to outline it;
                                // the style goes back to FILL before the inner shapes are drawn.
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setStrokeWidth(1.5f);
                                canvas.drawRoundRect(new RectF(4.0f, 8.0f, 48.0f, 44.0f), 8.0f, 8.0f, paint);
                                paint.setStyle(Paint.Style.FILL);
                                paint.setColor(-1);
                                canvas.drawRoundRect(new RectF(10.0f, 14.0f, 36.0f, 38.0f), 4.0f, 4.0f, paint);
                                paint.setColor(Color.parseColor("#1565C0"));
                                canvas.drawCircle(23.0f, 26.0f, 7.0f, paint);
                                paint.setColor(Color.parseColor("#42A5F5"));
                                canvas.drawCircle(23.0f, 26.0f, 4.0f, paint);
                                paint.setColor(Color.parseColor("#FFD740"));
                                canvas.drawRoundRect(new RectF(38.0f, 18.0f, 46.0f, 24.0f), 2.0f, 2.0f, paint);
                                Marker cameraMarker = googleMap.addMarker(options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f).zIndex(6.0f));
                                if (cameraMarker != null) {
                                    markers.put(key, cameraMarker);
                                }
                            }
                        }
                    }
                }
                i++;
            }
            // Cancelling the old job first keeps one blink loop per marker map even when this
            // loader runs again.
            if (!mapTripActivity.getDriverMarkers().isEmpty()) {
                kotlinx.coroutines.Job subscription = mapTripActivity.getListenerJob();
                if (subscription != null) {
                    subscription.cancel((java.util.concurrent.CancellationException) null);
                }
                // Launched in the activity's lifecycle scope on the main dispatcher, so the job
                // ends with the activity and updates markers on the main thread.
                mapTripActivity.setListenerJob(kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(mapTripActivity), kotlinx.coroutines.Dispatchers.getMain(), kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> MarkerIconBlinkerKt.blinkMarkerIcon(scope, mapTripActivity, cont)));
            }
            if (!mapTripActivity.getVehicleMarkers().isEmpty()) {
                kotlinx.coroutines.Job subscription = mapTripActivity.getUpdateJob();
                if (subscription != null) {
                    subscription.cancel((java.util.concurrent.CancellationException) null);
                }
                mapTripActivity.setUpdateJob(kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(mapTripActivity), kotlinx.coroutines.Dispatchers.getMain(), kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> MarkerAlphaBlinkerKt.blinkMarkerAlpha(scope, mapTripActivity, cont)));
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // Any failure, checked JSONException included, leaves invokeSuspend unchanged through
            // sneakyThrow; the blink jobs are restarted only when the whole array was processed.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
