package app.callbacks;

import kotlin.coroutines.Continuation;
import com.evbevel.auty.activities.SolicitudActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for calculateFareFromTariffs; its fields hold values kept across suspension.
 */
public final class IntermunicipalRouteContinuation extends ContinuationImpl {
    public double lat;
    public double lng;
    public String address;
    public Object result;
    public int state;
    public final SolicitudActivity activity;

    public IntermunicipalRouteContinuation(SolicitudActivity activity, ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the call as a resumption, so calculateFareFromTariffs continues from the
        // saved state.
        this.state = this.state | Integer.MIN_VALUE;
        // The placeholder coordinates are passed as 0.0 because the resumed call reads its real
        // state from this object.
        return activity.calculateFareFromTariffs(0.0, 0.0, this);
    }
}
