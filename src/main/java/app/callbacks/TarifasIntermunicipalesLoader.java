/*
 * Coroutine body that reports a failed intermunicipal tariff load by showing an error message on
 * the SolicitudActivity and finishing with Unit. create copies the lambda for a new continuation,
 * and invoke creates a copy and runs it at once with Unit, so no suspension point exists.
 */
package app.callbacks;

import com.evbevel.auty.activities.SolicitudActivity;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

public final class TarifasIntermunicipalesLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SolicitudActivity activity;

    public TarifasIntermunicipalesLoader(SolicitudActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) { return new TarifasIntermunicipalesLoader(this.activity, continuation); }

    @Override
    public Object invoke(Object obj, Object obj2) { return ((TarifasIntermunicipalesLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE); }

    @Override
    public Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingleton = CoroutineSingletons.COROUTINE_SUSPENDED;
        // throwOnFailure rethrows when the coroutine is resumed with a failure, so the message
        // appears only on a normal start.
        ResultKt.throwOnFailure(obj);
        app.helpers.Messages.showError("Error al cargar tarifas intermunicipales", this.activity);
        return Unit.INSTANCE;
    }
}
