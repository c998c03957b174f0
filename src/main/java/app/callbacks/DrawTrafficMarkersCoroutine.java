/*
 * Redraws the traffic-signal and speed-camera markers of a MapTripMudanzaActivity from a JSON
 * array of map features, then starts the jobs that work on the new markers. A run first removes
 * every marker held in the activity's driverMarkers and markers lists, then walks at most sixteen
 * features, draws a bitmap icon for each one tagged as a traffic signal or speed camera, and
 * stores the returned markers back in those same lists. Each non-empty list gets a fresh coroutine
 * on the main dispatcher in the activity's lifecycle scope, with the previous job for that list
 * cancelled first. Nothing happens once the activity is finishing or destroyed.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evbevel.auty.activities.MapTripMudanzaActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public final class DrawTrafficMarkersCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Activity whose map, marker lists and job fields are read and replaced.
     */
    public final MapTripMudanzaActivity activity;

    /**
     * Feature objects, each read for lat, lon and a tags object; only the first sixteen are used.
     */
    public final JSONArray features;

    public DrawTrafficMarkersCoroutine(MapTripMudanzaActivity mapTripMudanzaActivity, JSONArray jsonArray, Continuation continuation) {
        super(2, continuation);
        this.activity = mapTripMudanzaActivity;
        this.features = jsonArray;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DrawTrafficMarkersCoroutine(this.activity, this.features, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a fresh coroutine and runs its body at once on the calling thread; the body never
        // suspends, so Unit is returned directly rather than a suspension marker.
        DrawTrafficMarkersCoroutine coroutine = (DrawTrafficMarkersCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            // Rethrows the failure if the coroutine was resumed with a failed result, before any
            // map work starts.
            ResultKt.throwOnFailure(result);
            MapTripMudanzaActivity activity = this.activity;
            boolean finishing = activity.isFinishing();
            Unit unit = Unit.INSTANCE;
            // A finishing or destroyed activity is left untouched, so no markers are drawn on a
            // map that is going away.
            if (!finishing && !activity.isDestroyed()) {
                // Old markers are taken off the map and the list emptied before redrawing, so
                // repeated runs replace markers instead of stacking them.
                ArrayList trafficLights = activity.driverMarkers;
                for (Marker marker : (ArrayList<Marker>) trafficLights) {
                    marker.remove();
                }
                trafficLights.clear();
                // Speed-camera markers are cleared the same way; both lists are emptied even when
                // the new features hold none of that kind.
                ArrayList speedCameras = activity.markers;
                for (Marker marker : (ArrayList<Marker>) speedCameras) {
                    marker.remove();
                }
                speedCameras.clear();
                JSONArray features = this.features;
                int length = features.length();
                // Draw at most 16 elements
                if (length > 16) {
                    // Every feature counts toward the cap, not only drawable ones: with 40
                    // features, index 16 and beyond are never read even if the first sixteen hold
                    // no signals.
                    length = 16;
                }
                for (int index = 0; index < length; index++) {
                    // getJSONObject throws JSONException if an entry is not an object; it leaves
                    // the coroutine unchecked through the catch below.
                    JSONObject element = features.getJSONObject(index);
                    double lat = element.optDouble("lat");
                    double lon = element.optDouble("lon");
                    // A point with lat or lon exactly 0.0 is skipped and draws nothing.
                    if (lat != 0.0 && lon != 0.0) {
                        JSONObject tags = element.optJSONObject("tags");
                        String highway;
                        // A missing tags object leaves highway empty, which matches neither tag,
                        // so the feature draws nothing.
                        if (tags == null || (highway = tags.optString("highway")) == null) {
                            highway = "";
                        }
                        if (highway.equals("traffic_signals")) {
                            GoogleMap googleMap = activity.googleMap;
                            // With no map yet, the feature is skipped and no marker is tracked.
                            if (googleMap != null) {
                                MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lon));
                                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                                float density = displayMetrics.density;
                                // Icon size scales with screen density: at density 2.0 the bitmap
                                // is 44 by 76 pixels, the corner radius 11, and each light has
                                // radius 9.68, centred at heights 15.2, 38 and 60.8.
                                int width = (int) (22 * density);
                                int height = (int) (38 * density);
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                // Flag 1 turns on anti-aliasing so the rounded box and circles get
                                // smooth edges.
                                Paint paint = new Paint(1);
                                float w = width;
                                float h = height;
                                float cornerRadius = 0.25F * w;
                                // Traffic light icon: rounded box with red, amber and green lights
                                paint.setColor(Color.parseColor("#FFF3E0"));
                                // The filled box covers the whole bitmap first; the outline and
                                // the lights are painted over it in that order.
                                canvas.drawRoundRect(new RectF(0.0F, 0.0F, w, h), cornerRadius, cornerRadius, paint);
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setStrokeWidth(displayMetrics.density * 1.5F);
                                paint.setColor(Color.parseColor("#E65100"));
                                float halfStroke = paint.getStrokeWidth() / 2.0F;
                                // A stroke is centred on its path, so the outline rectangle is
                                // inset by half the stroke width to stay inside the bitmap; at
                                // density 2.0 the stroke is 3 pixels and the inset 1.5.
                                canvas.drawRoundRect(new RectF(halfStroke, halfStroke, w - halfStroke, h - halfStroke), cornerRadius, cornerRadius, paint);
                                paint.setStyle(Paint.Style.FILL);
                                float lightRadius = 0.22F * w;
                                float centerX = w / 2.0F;
                                paint.setColor(Color.parseColor("#E53935"));
                                canvas.drawCircle(centerX, 0.2F * h, lightRadius, paint);
                                paint.setColor(Color.parseColor("#FB8C00"));
                                canvas.drawCircle(centerX, h * 0.5F, lightRadius, paint);
                                paint.setColor(Color.parseColor("#43A047"));
                                canvas.drawCircle(centerX, h * 0.8F, lightRadius, paint);
                                // Anchor 0.5, 0.5 centres the icon on the coordinate, and z-index
                                // 15 keeps signals below speed cameras at 16; a null return from
                                // addMarker leaves the marker untracked.
                                Marker marker = googleMap.addMarker(options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5F, 0.5F)
                                        .zIndex(15.0F));
                                if (marker != null) {
                                    trafficLights.add(marker);
                                }
                            }
                        } else if (highway.equals("speed_camera")) {
                            GoogleMap googleMap = activity.googleMap;
                            if (googleMap != null) {
                                MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lon));
                                // Speed camera icon drawn on a fixed 52x52 bitmap
                                Bitmap bitmap = Bitmap.createBitmap(52, 52, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                Paint paint = new Paint(1);
                                paint.setColor(Color.parseColor("#C62828"));
                                // Unlike the signal icon, these pixel sizes are not scaled by
                                // density, so the camera icon covers fewer dp on denser screens.
                                canvas.drawRoundRect(new RectF(4.0F, 8.0F, 48.0F, 44.0F), 8.0F, 8.0F, paint);
                                paint.setColor(Color.parseColor("#7F0000"));
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setStrokeWidth(1.5F);
                                // The same rectangle is drawn twice, filled and then stroked, to
                                // give the body an outline.
                                canvas.drawRoundRect(new RectF(4.0F, 8.0F, 48.0F, 44.0F), 8.0F, 8.0F, paint);
                                paint.setStyle(Paint.Style.FILL);
                                paint.setColor(-1);
                                canvas.drawRoundRect(new RectF(10.0F, 14.0F, 36.0F, 38.0F), 4.0F, 4.0F, paint);
                                paint.setColor(Color.parseColor("#1565C0"));
                                // Two concentric circles at 23, 26 form a lens inside the inner
                                // white rectangle, which spans 10 to 36 across and 14 to 38 down.
                                canvas.drawCircle(23.0F, 26.0F, 7.0F, paint);
                                paint.setColor(Color.parseColor("#42A5F5"));
                                canvas.drawCircle(23.0F, 26.0F, 4.0F, paint);
                                paint.setColor(Color.parseColor("#FFD740"));
                                canvas.drawRoundRect(new RectF(38.0F, 18.0F, 46.0F, 24.0F), 2.0F, 2.0F, paint);
                                Marker marker = googleMap.addMarker(options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5F, 0.5F)
                                        .zIndex(16.0F));
                                if (marker != null) {
                                    speedCameras.add(marker);
                                }
                            }
                        }
                    }
                }
                // The previous job in driverSubscription is cancelled before its replacement is
                // stored, so only one job is kept for the traffic-signal markers; launching in the
                // lifecycle scope ends the job with the activity.
                if (!trafficLights.isEmpty()) {
                    Job job = activity.driverSubscription;
                    if (job != null) {
                        job.cancel(null);
                    }
                    LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(activity);
                    CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                    // The job starts on the main dispatcher, since map markers are handled on the
                    // UI thread.
                    activity.driverSubscription = BuildersKt.launch(lifecycleScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (s, c) -> TripMarkerBlinkerKt.blinkTripMarkers(s, activity, c));
                }
                // Speed-camera markers get the same treatment through tripSubscription and
                // blinkMarkersCoroutine; neither job starts when its list ended up empty.
                if (!speedCameras.isEmpty()) {
                    Job job = activity.tripSubscription;
                    if (job != null) {
                        job.cancel(null);
                    }
                    LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(activity);
                    CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                    activity.tripSubscription = BuildersKt.launch(lifecycleScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (s, c) -> BlinkMarkersCoroutineKt.blinkMarkersCoroutine(s, activity, c));
                }
            }
            return unit;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
