package app.callbacks;

import com.evbevel.auty.activities.SolicitudActivity;

/**
 * Suspension state for calculateFare; the high bit set in state marks that execution is resuming.
 */
public final class SolicitudContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public double latitude;
    public double longitude;
    public Object result;
    public int state;
    public final SolicitudActivity activity;

    public SolicitudContinuation(SolicitudActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // The zero coordinates are placeholders, since a resumed call reads its values from this
        // object.
        return activity.calculateFare(0.0, 0.0, this);
    }
}
