/*
 * Coroutine body that rebuilds the reservation map's road-feature markers from a JSON node array.
 * It clears the activity's markers and tripMarkers lists, adds a traffic-light or speed-camera
 * marker for each matching node, and then restarts the pulse and blink jobs that animate those
 * lists. The activity's lists, googleMap, driverJob and priceJob are shared state, read and
 * replaced here. The body never suspends, and because it adds markers through the Maps SDK it has
 * to run on the main thread.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Replaces the traffic signal and speed camera markers of a reservation map
 * with up to 16 nodes from the given array and starts their animations.
 */
public final class TripMarkersLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Source of the map, both marker lists and both job handles; nothing is done once the activity
     * is finishing or destroyed.
     */
    public final com.evbevel.auty.activities.MapTripReservaActivity activity;
    /**
     * Nodes are read as objects with lat, lon and an optional tags object whose highway value
     * picks the marker type.
     */
    public final org.json.JSONArray features;

    public TripMarkersLoader(com.evbevel.auty.activities.MapTripReservaActivity activity,
                             org.json.JSONArray features,
                             Continuation continuation) {
        // Arity 2 matches the Function2 form (scope, continuation) used when the lambda is
        // launched.
        super(2, continuation);
        this.activity = activity;
        this.features = features;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a fresh instance carrying the same activity and features.
        return new TripMarkersLoader(this.activity, this.features, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body at once with Unit as the resumed value and returns Unit, since the body
        // never suspends.
        TripMarkersLoader loader = (TripMarkersLoader) create((CoroutineScope) obj,
                (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        loader.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            com.evbevel.auty.activities.MapTripReservaActivity mapTripReservaActivity;
            com.google.android.gms.maps.GoogleMap googleMap;
            CoroutineSingletons coroutineSingleton = CoroutineSingletons.COROUTINE_SUSPENDED;
            // Rethrows if the resumed value carries a failure; with Unit it passes.
            ResultKt.throwOnFailure(obj);
            mapTripReservaActivity = this.activity;
            // A finishing or destroyed screen keeps its markers and jobs as they are.
            if (!mapTripReservaActivity.isFinishing() &&
                    !mapTripReservaActivity.isDestroyed()) {
                // Markers are removed from the map before the list is cleared; clearing alone
                // would leave the old icons drawn and no longer reachable.
                java.util.ArrayList arrayList = mapTripReservaActivity.markers;
                java.util.Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((com.google.android.gms.maps.model.Marker) it.next()).remove();
                }
                arrayList.clear();
                java.util.ArrayList arrayList2 = mapTripReservaActivity.tripMarkers;
                java.util.Iterator it2 = arrayList2.iterator();
                while (it2.hasNext()) {
                    ((com.google.android.gms.maps.model.Marker) it2.next()).remove();
                }
                arrayList2.clear();
                // The traffic-light icon is 22 by 38 dp, converted to pixels and truncated; at
                // density 2.0 that is 44 by 88 px, with a corner radius of 11 px.
                float f = mapTripReservaActivity.getResources().getDisplayMetrics().density;
                int i = (int) (22 * f);
                int i2 = (int) (38 * f);
                Bitmap bitmapCreateBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
                Canvas canvasD = new Canvas(bitmapCreateBitmap);
                Paint paint = new Paint(1);
                float f2 = i;
                float f3 = i2;
                float f4 = 0.25f * f2;
                paint.setColor(Color.parseColor("#EFF6FF"));
                canvasD.drawRoundRect(new RectF(0.0f, 0.0f, f2, f3), f4, f4, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.5f * f);
                paint.setColor(Color.parseColor("#0A78F2"));
                // Insetting by half the stroke keeps the outline inside the bitmap; at density 2.0
                // the stroke is 3 px and the inset is 1.5 px.
                float fStrokeWidth = paint.getStrokeWidth() / 2.0f;
                canvasD.drawRoundRect(new RectF(fStrokeWidth, fStrokeWidth, f2 - fStrokeWidth, f3 - fStrokeWidth), f4, f4, paint);
                paint.setStyle(Paint.Style.FILL);
                // Three lamps are centred horizontally at 20, 50 and 80 percent of the height,
                // each with a radius of 22 percent of the width, about 9.7 px at density 2.0.
                float f5 = f2 / 2.0f;
                float f6 = f2 * 0.22f;
                paint.setColor(Color.parseColor("#E53935"));
                canvasD.drawCircle(f5, 0.2f * f3, f6, paint);
                paint.setColor(Color.parseColor("#FB8C00"));
                canvasD.drawCircle(f5, f3 * 0.5f, f6, paint);
                paint.setColor(Color.parseColor("#43A047"));
                canvasD.drawCircle(f5, f3 * 0.8f, f6, paint);
                // Only the first 16 nodes are examined, so an array of 40 yields at most 16
                // markers, and any matches past index 15 are dropped.
                org.json.JSONArray jSONArray = this.features;
                int length = jSONArray.length();
                if (length > 16) {
                    length = 16;
                }
                int i3 = length;
                for (int i4 = 0; i4 < i3; i4++) {
                    // A non-object entry makes getJSONObject throw JSONException, which ends the
                    // run through the catch and leaves any markers added so far on the map.
                    org.json.JSONObject jSONObjectOptJSONObject = jSONArray.getJSONObject(i4);
                    org.json.JSONObject jSONObjectOptJSONObject2 = jSONObjectOptJSONObject.optJSONObject("tags");
                    String str;
                    // Without tags or highway the type becomes empty, and the node is skipped.
                    if (jSONObjectOptJSONObject2 == null || (str = jSONObjectOptJSONObject2.optString("highway")) == null) {
                        str = "";
                    }
                    // optDouble yields NaN for a missing lat or lon.
                    LatLng latLng = new LatLng(jSONObjectOptJSONObject.optDouble("lat"), jSONObjectOptJSONObject.optDouble("lon"));
                    // All signal markers share the one bitmap, anchored at its bottom centre so
                    // the icon stands on the point, and they sit below speed cameras in z-order.
                    if (str.equals("traffic_signals")) {
                        googleMap = mapTripReservaActivity.googleMap;
                        // With no map yet, matching nodes are skipped and the list stays empty.
                        if (googleMap != null) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng);
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapCreateBitmap));
                            markerOptions.anchor(0.5f, 1.0f);
                            markerOptions.zIndex(15.0f);
                            com.google.android.gms.maps.model.Marker markerAddMarker = googleMap.addMarker(markerOptions);
                            // addMarker can return null, so only real markers are tracked; those
                            // are removed on the next run.
                            if (markerAddMarker != null) {
                                arrayList.add(markerAddMarker);
                            }
                        }
                    } else if (str.equals("speed_camera")) {
                        googleMap = mapTripReservaActivity.googleMap;
                        if (googleMap != null) {
                            MarkerOptions markerOptions2 = new MarkerOptions();
                            markerOptions2.position(latLng);
                            // Speed-camera icons are drawn anew for each marker as a fixed 52 px
                            // square, not scaled by density, and are anchored at their centre.
                            Bitmap bitmapCreateBitmap2 = Bitmap.createBitmap(52, 52, Bitmap.Config.ARGB_8888);
                            Canvas canvasD2 = new Canvas(bitmapCreateBitmap2);
                            Paint paint2 = new Paint(1);
                            paint2.setColor(Color.parseColor("#C62828"));
                            canvasD2.drawRoundRect(new RectF(4.0f, 8.0f, 48.0f, 44.0f), 8.0f, 8.0f, paint2);
                            paint2.setColor(Color.parseColor("#7F0000"));
                            paint2.setStyle(Paint.Style.STROKE);
                            paint2.setStrokeWidth(1.5f);
                            canvasD2.drawRoundRect(new RectF(4.0f, 8.0f, 48.0f, 44.0f), 8.0f, 8.0f, paint2);
                            paint2.setStyle(Paint.Style.FILL);
                            paint2.setColor(-1);
                            canvasD2.drawRoundRect(new RectF(10.0f, 14.0f, 36.0f, 38.0f), 4.0f, 4.0f, paint2);
                            paint2.setColor(Color.parseColor("#1565C0"));
                            canvasD2.drawCircle(23.0f, 26.0f, 7.0f, paint2);
                            paint2.setColor(Color.parseColor("#42A5F5"));
                            canvasD2.drawCircle(23.0f, 26.0f, 4.0f, paint2);
                            paint2.setColor(Color.parseColor("#FFD740"));
                            canvasD2.drawRoundRect(new RectF(38.0f, 18.0f, 46.0f, 24.0f), 2.0f, 2.0f, paint2);
                            com.google.android.gms.maps.model.Marker markerAddMarker2 = googleMap.addMarker(
                                    markerOptions2.icon(BitmapDescriptorFactory.fromBitmap(bitmapCreateBitmap2)).anchor(0.5f, 0.5f)
                                            .zIndex(16.0f));
                            if (markerAddMarker2 != null) {
                                arrayList2.add(markerAddMarker2);
                            }
                        }
                    }
                }
                // Cancelling the old job before launching keeps a single pulse job on the list;
                // when no signal was added, the previous job is left as it is.
                if (!arrayList.isEmpty()) {
                    Job subscription = mapTripReservaActivity.driverJob;
                    if (subscription != null) {
                        subscription.cancel((java.util.concurrent.CancellationException) null);
                    }
                    androidx.lifecycle.LifecycleCoroutineScope lifecycleCoroutineScopeImplF = androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(mapTripReservaActivity);
                    CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                    // Launched in the activity's lifecycle scope on the main dispatcher, so it
                    // stops when the activity is destroyed.
                    mapTripReservaActivity.driverJob = BuildersKt.launch(lifecycleCoroutineScopeImplF, Dispatchers.getMain(), CoroutineStart.DEFAULT, (s, c) -> new ReservaMarkerPulseJob(mapTripReservaActivity).pulse(s, c));
                }
                // The same replacement is done for the blink job over the speed-camera markers.
                if (!arrayList2.isEmpty()) {
                    Job subscription2 = mapTripReservaActivity.priceJob;
                    if (subscription2 != null) {
                        subscription2.cancel((java.util.concurrent.CancellationException) null);
                    }
                    androidx.lifecycle.LifecycleCoroutineScope lifecycleCoroutineScopeImplF2 = androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(mapTripReservaActivity);
                    CoroutineDispatcher defaultDispatcher2 = Dispatchers.getDefault();
                    mapTripReservaActivity.priceJob = BuildersKt.launch(lifecycleCoroutineScopeImplF2, Dispatchers.getMain(), CoroutineStart.DEFAULT, (s, c) -> new ReservaMarkerBlinkJob(mapTripReservaActivity).blink(s, c));
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // Any throwable, coroutine cancellation included, leaves unchanged; the throw keyword
            // is there only because the compiler can't see that rethrow never returns.
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is; the
        // declared return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
