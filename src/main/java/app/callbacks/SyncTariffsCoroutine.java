package app.callbacks;

import com.evbevel.auty.activities.SolicitudActivity;

/**
 * Coroutine body that only reports a tariff sync failure to the user; it never suspends.
 */
public final class SyncTariffsCoroutine extends s3.i implements z3.c_2 {

    public final SolicitudActivity activity;

    public SyncTariffsCoroutine(SolicitudActivity solicitudActivity, q3.d_2 continuation) {
        super(2, continuation);
        this.activity = solicitudActivity;
    }

    @Override
    public final q3.d_2 create(Object value, q3.d_2 continuation) {
        return new SyncTariffsCoroutine(this.activity, continuation);
    }

    @Override // z3.c_2
    public final Object invoke(Object scope, Object completion) {
        // Builds a fresh instance for this scope and runs it to completion immediately, returning
        // Unit.
        SyncTariffsCoroutine coroutine = (SyncTariffsCoroutine) create((Q4.A_2) scope, (q3.d_2) completion);
        m3.p unit = m3.p.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        r3.a_2 suspended = r3.a_2.COROUTINE_SUSPENDED;
        // Rethrows if the incoming result carries a failure, so the message is shown only on a
        // normal resume.
        n3.x_2.M(result);
        SolicitudActivity.showMessage(this.activity, "Error al sincronizar tarifas.");
        return m3.p.a;
    }
}
