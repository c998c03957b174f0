/*
 * Holds the saved locals of a suspended calculateRoute call, such as the coordinates, counters and
 * lists. On resume it records the incoming result, sets the top bit of state and re-enters
 * calculateRoute with null arguments and itself as the continuation.
 */
package app.callbacks;

import com.evbevel.auty.activities.BaseRouteSelectionActivity;

import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation for BaseRouteSelectionActivity.calculateRoute. */
public final class BaseRouteContinuation extends ContinuationImpl {
    public final BaseRouteSelectionActivity activity;
    public BaseRouteContinuation(BaseRouteSelectionActivity activity, ContinuationImpl c) { super(c); this.activity = activity; }
    public Object result; public int state; public double lat, lng; public int total, indice; public List paradas, puntos;
    @Override public final Object invokeSuspend(Object o) {
        result = o; state |= 0x80000000;
        return activity.calculateRoute(null, null, this);
    }
}
