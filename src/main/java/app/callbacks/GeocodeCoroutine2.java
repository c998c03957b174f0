package app.callbacks;

import com.google.android.gms.maps.model.LatLng;
import com.evbevel.auty.activities.SolicitudActivity;

/**
 * Background reverse geocode of a given location, returning at most one address or null.
 */
public final class GeocodeCoroutine2 extends s3.i implements z3.c_2 {
    public final SolicitudActivity activity;
    public final LatLng location;

    public GeocodeCoroutine2(SolicitudActivity activity, LatLng location, q3.d_2 completion) {
        super(2, completion);
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final q3.d_2 create(Object value, q3.d_2 completion) {
        return new GeocodeCoroutine2(activity, location, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((GeocodeCoroutine2) create(p1, (q3.d_2) p2)).invokeSuspend(m3.p.a);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            n3.x_2.M(value);
            return activity.getGeocoder().getFromLocation(location.latitude, location.longitude, 1);
        } catch (Throwable e) {
            // Any failure, including the geocoder's IOException, reaches the caller unchanged
            // instead of being wrapped.
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows checked exceptions (such as the geocoder's IOException) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
