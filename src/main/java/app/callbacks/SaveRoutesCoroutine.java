package app.callbacks;

import com.evbevel.auty.activities.SolicitudActivity;

import java.util.List;

/**
 * Coroutine that saves the given route list under a label through the request screen; it never
 * suspends.
 */
public final class SaveRoutesCoroutine extends s3.i implements z3.c_2 {

    public final List items;

    public final String label;

    public final SolicitudActivity activity;

    public SaveRoutesCoroutine(SolicitudActivity solicitudActivity, List list, String str, q3.d_2 continuation) {
        super(2, continuation);
        this.activity = solicitudActivity;
        // Keeps the caller's list reference, so later changes to it before the coroutine runs are
        // seen here.
        this.items = list;
        this.label = str;
    }

    @Override
    public final q3.d_2 create(Object value, q3.d_2 continuation) {
        return new SaveRoutesCoroutine(this.activity, this.items, this.label, continuation);
    }

    @Override // z3.c_2
    public final Object invoke(Object scope, Object completion) {
        SaveRoutesCoroutine coroutine = (SaveRoutesCoroutine) create((Q4.A_2) scope, (q3.d_2) completion);
        m3.p unit = m3.p.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        r3.a_2 suspended = r3.a_2.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine resumed with a failure, so routes are saved only on a normal
        // resume.
        n3.x_2.M(result);
        SolicitudActivity.saveRoutes(this.activity, this.items, this.label);
        return m3.p.a;
    }
}
