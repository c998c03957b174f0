/*
 * Coroutine body that turns the SolicitudActivity origin point into a "city, Colombia" label
 * through the activity's geocoder. The blocking geocoder call runs directly inside invokeSuspend.
 * Every missing-data or error path falls back to Bogotá, so a string is always returned.
 */
package app.callbacks;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;
import com.evbevel.auty.activities.SolicitudActivity;

import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CityLookupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SolicitudActivity activity;

    public CityLookupCoroutine(SolicitudActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new CityLookupCoroutine(activity, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a fresh instance bound to the given continuation and runs it at once, with Unit
        // as the resumed value.
        return ((CityLookupCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        SolicitudActivity solicitudActivity = activity;
        LatLng latLng = solicitudActivity.originLatLng;
        if (latLng == null) {
            // With no origin chosen yet, the default label is returned without calling the
            // geocoder.
            return "Bogotá, Colombia";
        }
        try {
            // Requests at most one address; only the first one is inspected.
            List<Address> addresses = solicitudActivity.getGeocoder().getFromLocation(latLng.latitude, latLng.longitude, 1);
            String city = null;
            // Prefer the locality, then the sub-admin area, then the default city
            if (addresses == null || (Address) CollectionsKt.firstOrNull(addresses) == null || ((Address) CollectionsKt.firstOrNull(addresses)).getLocality() == null) {
                if (addresses != null && (Address) CollectionsKt.firstOrNull(addresses) != null) {
                    city = ((Address) CollectionsKt.firstOrNull(addresses)).getSubAdminArea();
                }
                // Example: a null locality with sub-admin area "Chía" gives "Chía, Colombia"; both
                // null, or an empty list, gives "Bogotá, Colombia".
                city = city == null ? "Bogotá" : city;
            } else {
                city = ((Address) CollectionsKt.firstOrNull(addresses)).getLocality();
            }
            return city + ", Colombia";
        } catch (Exception e) {
            // Any geocoder error, such as an IOException from the lookup service, returns the
            // default label instead of propagating.
            return "Bogotá, Colombia";
        }
    }
}
