/*
 * Wraps one call to SolicitudActivity.onDestinationGeocoded, with a list and a label captured at
 * construction, as a Kotlin coroutine body that completes without suspending.
 */
package app.callbacks;

import com.evbevel.auty.activities.SolicitudActivity;

import java.util.List;

public final class SaveRoutesCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final List items;

    public final String label;

    public final SolicitudActivity activity;

    public SaveRoutesCoroutine(SolicitudActivity solicitudActivity, List list, String str, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = solicitudActivity;
        this.items = list;
        this.label = str;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // Copies the captured activity, list and label into a new instance for the given
        // continuation; the value argument is unused.
        return new SaveRoutesCoroutine(this.activity, this.items, this.label, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        // The body runs synchronously on the caller's thread and Unit is returned directly.
        SaveRoutesCoroutine coroutine = (SaveRoutesCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here, so onDestinationGeocoded is reached only on a
        // normal resume.
        kotlin.ResultKt.throwOnFailure(result);
        this.activity.onDestinationGeocoded(this.items, this.label);
        return kotlin.Unit.INSTANCE;
    }
}
