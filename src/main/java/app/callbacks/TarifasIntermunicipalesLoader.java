package app.callbacks;

import com.evbevel.auty.activities.SolicitudActivity;

import continuation.Continuation;
import coroutines.CoroutineScope;
import functions.ConfirmAction;
import intrinsics.CoroutineSingleton;
import lang.Unit;
import suspending.SuspendLambda;
import util.MapUtils;

/**
 * Coroutine body that only shows an error message about loading intermunicipal fares.
 */
public final class TarifasIntermunicipalesLoader extends SuspendLambda implements ConfirmAction {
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
        CoroutineSingleton coroutineSingleton = CoroutineSingleton.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here, so the message is shown only when the result is
        // not a failure.
        MapUtils.throwOnFailure(obj);
        com.bumptech.glide.c_2.r("Error al cargar tarifas intermunicipales", this.activity);
        return Unit.INSTANCE;
    }
}
