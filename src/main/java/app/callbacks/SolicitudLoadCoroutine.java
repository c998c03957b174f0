package app.callbacks;

import java.util.List;

/** Coroutine body that passes the list and text to SolicitudActivity. */
public final class SolicitudLoadCoroutine extends s3.i implements z3.c_2 {

    public final com.evbevel.auty.activities.SolicitudActivity activity;
    public final List items;
    public final String texto;

    /**
     * Arity 2 matches invoke(scope, continuation); the list and text are captured here and handed
     * over unchanged.
     */
    public SolicitudLoadCoroutine(com.evbevel.auty.activities.SolicitudActivity activity, java.util.List items, String texto, q3.d_2 continuation) {
        super(2, continuation);
        this.activity = activity;
        this.items = items;
        this.texto = texto;
    }

    @Override
    public final q3.d_2 create(Object obj, q3.d_2 continuationt) {
        return new SolicitudLoadCoroutine(activity, items, texto, continuationt);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create returns a fresh instance per call, so each invocation runs with its own
        // continuation.
        return ((SolicitudLoadCoroutine) create((Q4.A_2) obj, (q3.d_2) obj2)).invokeSuspend(m3.p.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r3.a_2 suspended = r3.a_2.COROUTINE_SUSPENDED;
        // Rethrows a failure carried in obj before doing any work; the body never suspends, so the
        // suspend marker is unused.
        n3.x_2.M(obj);
        java.util.List items = this.items;
        String texto = this.texto;
        com.evbevel.auty.activities.SolicitudActivity.onAddressResolved(this.activity, items, texto);
        return m3.p.a;
    }
}
