/*
 * Coroutine body that, once launched in a scope, passes the stored geocoded list and text to
 * onDestinationGeocoded on SolicitudActivity. It finishes at once, without suspending.
 */
package app.callbacks;

import java.util.List;

/** Coroutine body that passes the list and text to SolicitudActivity. */
public final class SolicitudLoadCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final com.evbevel.auty.activities.SolicitudActivity activity;
    public final List items;
    public final String texto;

    public SolicitudLoadCoroutine(com.evbevel.auty.activities.SolicitudActivity activity, java.util.List items, String texto, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.items = items;
        this.texto = texto;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuationt) {
        return new SolicitudLoadCoroutine(activity, items, texto, continuationt);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke is the entry point the coroutine builder calls; it creates that instance and
        // starts it with Unit as the first resume value.
        return ((SolicitudLoadCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, before the activity is touched.
        kotlin.ResultKt.throwOnFailure(obj);
        java.util.List items = this.items;
        String texto = this.texto;
        this.activity.onDestinationGeocoded(items, texto);
        return kotlin.Unit.INSTANCE;
    }
}
