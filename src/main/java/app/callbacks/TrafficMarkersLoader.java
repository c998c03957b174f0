/*
 * Coroutine body that redraws road-feature markers on the tow-truck trip map from a JSON array of
 * elements. If the activity is still alive, it first removes the markers left by the previous
 * pass. It then draws a custom bitmap marker for each element tagged traffic_signals or
 * speed_camera, storing the signal markers in driverMarkers and the camera markers in stopMarkers.
 * Finally, for each list that is not empty, it cancels the earlier blinking job and launches a new
 * one.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evbevel.auty.activities.MapTripGruaActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

public final class TrafficMarkersLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * JSON objects, each with lat, lon and an optional tags.highway; create passes the same array
     * to every new instance.
     */
    public final JSONArray $elements;
    public final MapTripGruaActivity activity;

    public TrafficMarkersLoader(MapTripGruaActivity activity, JSONArray jsonArray, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.$elements = jsonArray;
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) { return new TrafficMarkersLoader(this.activity, this.$elements, continuation); }

    @Override
    public Object invoke(Object obj, Object obj2) { return ((TrafficMarkersLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE); }

    @Override
    public Object invokeSuspend(Object obj) {
        // JSONException is rethrown unchecked
        try {
            CoroutineSingletons coroutineSingleton = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            MapTripGruaActivity mapTripGruaActivity = this.activity;
            // All work is skipped when the activity is finishing or destroyed, so the old markers
            // stay and no blink job starts.
            if (!mapTripGruaActivity.isFinishing() && !mapTripGruaActivity.isDestroyed()) {
                // Old markers are removed from the map and both lists are emptied first, so
                // repeated runs replace markers rather than piling them up.
                for (Marker marker : (ArrayList<Marker>) mapTripGruaActivity.driverMarkers) {
                    marker.remove();
                }
                mapTripGruaActivity.driverMarkers.clear();
                for (Marker marker : (ArrayList<Marker>) mapTripGruaActivity.stopMarkers) {
                    marker.remove();
                }
                mapTripGruaActivity.stopMarkers.clear();
                JSONArray elements = this.$elements;
                int length = elements.length();
                // At most the first 16 elements are read; for example, a 40-element array yields
                // at most 16 markers, and fewer when elements are skipped.
                if (length > 16) {
                    length = 16;
                }
                for (int i = 0; i < length; i++) {
                    JSONObject element = elements.getJSONObject(i);
                    double lat = element.optDouble("lat");
                    double lon = element.optDouble("lon");
                    // An element whose lat or lon is exactly 0 is skipped.
                    if (lat != 0.0d && lon != 0.0d) {
                        JSONObject tags = element.optJSONObject("tags");
                        // A missing tags object, or a missing highway key, ends up as an empty
                        // string, which matches neither case, so no marker is drawn for that
                        // element.
                        String highway = tags != null ? tags.optString("highway") : null;
                        if (highway == null) {
                            highway = "";
                        }
                        if (highway.equals("traffic_signals")) {
                            GoogleMap googleMap = mapTripGruaActivity.googleMap;
                            // If the map is not set yet, this element is skipped but the loop goes
                            // on.
                            if (googleMap != null) {
                                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lat, lon));
                                DisplayMetrics displayMetrics = mapTripGruaActivity.getResources().getDisplayMetrics();
                                float density = displayMetrics.density;
                                // The signal icon scales with screen density; at density 2.0 it is
                                // 44 by 76 pixels, with a corner radius of 11 and a lamp radius of
                                // 9.68.
                                int width = (int) (22 * density);
                                int height = (int) (38 * density);
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                Paint paint = new Paint(1);
                                float widthPx = width;
                                float heightPx = height;
                                float cornerRadius = 0.25f * widthPx;
                                paint.setColor(Color.parseColor("#FFF3E0"));
                                canvas.drawRoundRect(new RectF(0.0f, 0.0f, widthPx, heightPx), cornerRadius, cornerRadius, paint);
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setStrokeWidth(displayMetrics.density * 1.5f);
                                paint.setColor(Color.parseColor("#E65100"));
                                // The outline is inset by half the stroke width so the whole
                                // stroke stays inside the bitmap; at density 2.0 the stroke is 3
                                // px wide and the inset is 1.5 px.
                                float strokeWidth = paint.getStrokeWidth() / 2.0f;
                                canvas.drawRoundRect(new RectF(strokeWidth, strokeWidth, widthPx - strokeWidth, heightPx - strokeWidth), cornerRadius, cornerRadius, paint);
                                paint.setStyle(Paint.Style.FILL);
                                float lampRadius = 0.22f * widthPx;
                                // The three lamps share the centre column at 20, 50 and 80 percent
                                // of the height; at 76 px high, that puts their centres at y 15.2,
                                // 38 and 60.8.
                                float centerX = widthPx / 2.0f;
                                paint.setColor(Color.parseColor("#E53935"));
                                canvas.drawCircle(centerX, 0.2f * heightPx, lampRadius, paint);
                                paint.setColor(Color.parseColor("#FB8C00"));
                                canvas.drawCircle(centerX, heightPx * 0.5f, lampRadius, paint);
                                paint.setColor(Color.parseColor("#43A047"));
                                canvas.drawCircle(centerX, heightPx * 0.8f, lampRadius, paint);
                                // The icon is centred on its position, and z-index 15 places it
                                // below the camera icons, which use 16; a null result from
                                // addMarker is not stored.
                                Marker marker = googleMap.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f).zIndex(15.0f));
                                if (marker != null) {
                                    mapTripGruaActivity.driverMarkers.add(marker);
                                }
                            }
                        } else if (highway.equals("speed_camera")) {
                            GoogleMap googleMap = mapTripGruaActivity.googleMap;
                            if (googleMap != null) {
                                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lat, lon));
                                // The camera icon is a fixed 52 by 52 pixels, drawn with pixel
                                // constants rather than scaled by density.
                                Bitmap bitmap = Bitmap.createBitmap(52, 52, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                Paint paint = new Paint(1);
                                paint.setColor(Color.parseColor("#C62828"));
                                canvas.drawRoundRect(new RectF(4.0f, 8.0f, 48.0f, 44.0f), 8.0f, 8.0f, paint);
                                paint.setColor(Color.parseColor("#7F0000"));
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
                                Marker marker = googleMap.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f).zIndex(16.0f));
                                if (marker != null) {
                                    mapTripGruaActivity.stopMarkers.add(marker);
                                }
                            }
                        }
                    }
                }
                // The signal blink job restarts only when signal markers were added. The previous
                // driverSubscription is cancelled first so it does not run alongside the new job.
                // The new job runs on the main dispatcher in the activity's lifecycle scope, which
                // also cancels it when the activity is destroyed. When no signal markers were
                // added, the old job is left untouched.
                if (!mapTripGruaActivity.driverMarkers.isEmpty()) {
                    Job job = mapTripGruaActivity.driverSubscription;
                    if (job != null) {
                        job.cancel((java.util.concurrent.CancellationException) null);
                    }
                    LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(mapTripGruaActivity);
                    CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                    mapTripGruaActivity.driverSubscription = BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (s, c) -> new MarkerBlinker(mapTripGruaActivity).blink(s, c));
                }
                // Camera markers get the same restart through tripSubscription, with the new job
                // running MarkerBlinkCoroutineKt.blinkStopMarkers.
                if (!mapTripGruaActivity.stopMarkers.isEmpty()) {
                    Job job = mapTripGruaActivity.tripSubscription;
                    if (job != null) {
                        job.cancel((java.util.concurrent.CancellationException) null);
                    }
                    LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(mapTripGruaActivity);
                    CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                    mapTripGruaActivity.tripSubscription = BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (s, c) -> MarkerBlinkCoroutineKt.blinkStopMarkers(s, mapTripGruaActivity, c));
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Java erases T, so the cast does nothing at run time and the original throwable is thrown
     * unchanged. Declaring the throw as T lets a checked exception pass without a throws clause,
     * and the RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
