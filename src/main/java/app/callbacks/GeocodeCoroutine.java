/*
 * Coroutine body that reverse-geocodes a LatLng using the activity's Geocoder and returns the
 * lookup result as the coroutine's value. create copies the activity and location into a new
 * instance bound to the given continuation. invoke chains create and invokeSuspend. The body has
 * no suspension point, so the lookup runs to completion on whatever thread executes the coroutine.
 */
package app.callbacks;

import com.google.android.gms.maps.model.LatLng;
import com.evbevel.auty.activities.ServicioGruaActivity;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;

public final class GeocodeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ServicioGruaActivity activity;
    public final LatLng location;

    public GeocodeCoroutine(ServicioGruaActivity activity, LatLng location, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GeocodeCoroutine(this.activity, this.location, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((GeocodeCoroutine)create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingleton = CoroutineSingletons.COROUTINE_SUSPENDED;
            // Follows the coroutine protocol: a failed prior result is rethrown here before any
            // work starts.
            ResultKt.throwOnFailure(obj);
            // Asks for at most one result. The lookup is a blocking call that may perform I/O.
            return this.activity.getGeocoder().getFromLocation(this.location.latitude, this.location.longitude, 1);
        } catch (Throwable e) {
            // Any exception, including checked ones, propagates unchanged to whoever resumes this
            // coroutine.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions (such as the geocoder's I/O errors) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
