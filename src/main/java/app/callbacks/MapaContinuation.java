/*
 * Keeps the saved list and destination of a suspended findActiveBooking call. When resumed, it
 * stores the result, sets the top bit of state and calls the static findActiveBooking again with
 * itself as the continuation.
 */
package app.callbacks;

import com.evbevel.auty.activities.MapaActivity;

import java.util.List;

/** Continuation for MapaActivity.findActiveBooking. */
public final class MapaContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final MapaActivity activity;
    public MapaContinuation(MapaActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl c) { super(c); this.activity = activity; }
    public Object result; public int state; public List paradas; public String destino;
    @Override public final Object invokeSuspend(Object o) {
        result = o; state |= 0x80000000;
        return MapaActivity.findActiveBooking(activity, null, this);
    }
}
