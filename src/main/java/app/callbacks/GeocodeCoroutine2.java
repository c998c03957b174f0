/*
 * Coroutine body that returns the activity geocoder's address list, with at most one entry, for a
 * fixed location. The blocking lookup runs directly in invokeSuspend. Any failure, including a
 * checked exception, reaches the awaiting caller unchanged.
 */
package app.callbacks;

import com.google.android.gms.maps.model.LatLng;
import com.evbevel.auty.activities.SolicitudActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class GeocodeCoroutine2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SolicitudActivity activity;
    public final LatLng location;

    public GeocodeCoroutine2(SolicitudActivity activity, LatLng location, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new GeocodeCoroutine2(activity, location, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Each call builds a fresh instance tied to the given continuation and runs it immediately
        // with Unit.
        return ((GeocodeCoroutine2) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            ResultKt.throwOnFailure(value);
            return activity.getGeocoder().getFromLocation(location.latitude, location.longitude, 1);
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows checked exceptions (such as the geocoder's IOException) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Generics are erased, so this cast does nothing at runtime and the original throwable is
        // thrown as is. The RuntimeException return type only lets callers write throw; the method
        // never returns.
        throw (T) thrown;
    }
}
