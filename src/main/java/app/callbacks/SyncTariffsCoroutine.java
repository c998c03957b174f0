/*
 * Shows the message "Error al sincronizar tarifas." on a SolicitudActivity through showMessage,
 * packaged as a Kotlin coroutine body that never suspends.
 */
package app.callbacks;

import com.evbevel.auty.activities.SolicitudActivity;

public final class SyncTariffsCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final SolicitudActivity activity;

    public SyncTariffsCoroutine(SolicitudActivity solicitudActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = solicitudActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // The value argument is ignored; each call gets a new instance bound to the same activity.
        return new SyncTariffsCoroutine(this.activity, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        // Runs the body immediately on the calling thread and returns Unit.
        SyncTariffsCoroutine coroutine = (SyncTariffsCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here, so the message is shown only on a normal
        // resume.
        kotlin.ResultKt.throwOnFailure(result);
        this.activity.showMessage("Error al sincronizar tarifas.");
        return kotlin.Unit.INSTANCE;
    }
}
