/*
 * Forwards the result of a successful Play services Task to one stored Kotlin callback, with kind
 * deciding which concrete callback class the stored Function1 is cast to before invoke is called.
 * Kinds 0 to 28 are listed one by one and grouped by the screen whose constants they read; any
 * other value, negative or 29 and above, goes to MapTripReservaCallback. Pairing kind and callback
 * is the caller's job: a callback of the wrong class fails with ClassCastException when the task
 * succeeds, not when the listener is built. A failed task never reaches this listener.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.evbevel.auty.activities.AgregarTarjetaActivity;
import com.evbevel.auty.activities.EsperaGruaActivity;
import com.evbevel.auty.activities.EsperaMudanzaActivity;
import com.evbevel.auty.activities.HistorialActivity;
import com.evbevel.auty.activities.LogueoActivity;
import com.evbevel.auty.activities.MapSelectionActivity;
import com.evbevel.auty.activities.MapTripActivity;
import com.evbevel.auty.activities.MapTripGruaActivity;
import com.evbevel.auty.activities.MapTripReservaActivity;

public final class TaskResultDispatcher implements OnSuccessListener {

    /**
     * Selects the cast applied to callback; several kinds share a class, so one callback type can
     * be paired with more than one kind.
     */
    public final int kind;

    /**
     * Receives the task's result object as its only argument; its return value is dropped.
     */
    public final kotlin.jvm.functions.Function1 callback;

    public TaskResultDispatcher(int kind, kotlin.jvm.functions.Function1 resultCallback) {
        this.kind = kind;
        this.callback = resultCallback;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        kotlin.jvm.functions.Function1 resultCallback = this.callback;
        switch (this.kind) {
            // Kinds 0 to 2 serve the card screen with CardLinkCallback, FirestoreResultHandler and
            // ResultCallback.
            case 0: {
                int initialFlag = AgregarTarjetaActivity.initialFlag;
                ((CardLinkCallback) resultCallback).invoke(obj);
                return;
            }
            case 1: {
                int initialFlag = AgregarTarjetaActivity.initialFlag;
                ((FirestoreResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 2: {
                int initialFlag = AgregarTarjetaActivity.initialFlag;
                ((ResultCallback) resultCallback).invoke(obj);
                return;
            }
            // Kinds 3 to 7 serve EsperaGruaActivity; 3 and 7 both expect ActivityCallback.
            case 3: {
                int initialValue = EsperaGruaActivity.INITIAL_VALUE;
                ((ActivityCallback) resultCallback).invoke(obj);
                return;
            }
            case 4: {
                int initialValue = EsperaGruaActivity.INITIAL_VALUE;
                ((ActionHandler) resultCallback).invoke(obj);
                return;
            }
            case 5: {
                int initialValue = EsperaGruaActivity.INITIAL_VALUE;
                ((FirestoreResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 6: {
                int initialValue = EsperaGruaActivity.INITIAL_VALUE;
                ((ResultCallback) resultCallback).invoke(obj);
                return;
            }
            case 7: {
                int initialValue = EsperaGruaActivity.INITIAL_VALUE;
                ((ActivityCallback) resultCallback).invoke(obj);
                return;
            }
            // Kinds 8 to 10 serve EsperaMudanzaActivity, and 11 serves the history screen with
            // HistorialCountTask.
            case 8: {
                int stateIdle = EsperaMudanzaActivity.STATE_IDLE;
                ((ActionHandler) resultCallback).invoke(obj);
                return;
            }
            case 9: {
                int stateIdle = EsperaMudanzaActivity.STATE_IDLE;
                ((ResultCallback) resultCallback).invoke(obj);
                return;
            }
            case 10: {
                int stateIdle = EsperaMudanzaActivity.STATE_IDLE;
                ((ActivityCallback) resultCallback).invoke(obj);
                return;
            }
            case 11: {
                int stateIdle = HistorialActivity.STATE_IDLE;
                ((HistorialCountTask) resultCallback).invoke(obj);
                return;
            }
            case 12: {
                // Kinds 12 and 13 both expect AuthResultCallback.
                int defaultFlag = LogueoActivity.DEFAULT_FLAG;
                ((AuthResultCallback) resultCallback).invoke(obj);
                return;
            }
            case 13: {
                int defaultFlag = LogueoActivity.DEFAULT_FLAG;
                ((AuthResultCallback) resultCallback).invoke(obj);
                return;
            }
            // Kind 14 serves MapSelectionActivity and kinds 15 to 18 MapTripActivity; 16 and 18
            // both use ActivityCallback.
            case 14: {
                int initialFlag = MapSelectionActivity.INITIAL_FLAG;
                ((ActionHandler) resultCallback).invoke(obj);
                return;
            }
            case 15: {
                int initialStatus = MapTripActivity.INITIAL_STATUS;
                ((ActionHandler) resultCallback).invoke(obj);
                return;
            }
            case 16: {
                int initialStatus = MapTripActivity.INITIAL_STATUS;
                ((ActivityCallback) resultCallback).invoke(obj);
                return;
            }
            case 17: {
                int initialStatus = MapTripActivity.INITIAL_STATUS;
                ((FirestoreResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 18: {
                int initialStatus = MapTripActivity.INITIAL_STATUS;
                ((ActivityCallback) resultCallback).invoke(obj);
                return;
            }
            // Kinds 19 to 23 serve MapTripGruaActivity; 19 and 21 expect TripSnapshotHandler.
            case 19: {
                int defaultZero = MapTripGruaActivity.DEFAULT_ZERO;
                ((TripSnapshotHandler) resultCallback).invoke(obj);
                return;
            }
            case 20: {
                int defaultZero = MapTripGruaActivity.DEFAULT_ZERO;
                ((ActivityCallback) resultCallback).invoke(obj);
                return;
            }
            case 21: {
                int defaultZero = MapTripGruaActivity.DEFAULT_ZERO;
                ((TripSnapshotHandler) resultCallback).invoke(obj);
                return;
            }
            case 22: {
                int defaultZero = MapTripGruaActivity.DEFAULT_ZERO;
                ((ActivityCallback) resultCallback).invoke(obj);
                return;
            }
            case 23: {
                int defaultZero = MapTripGruaActivity.DEFAULT_ZERO;
                ((ActionHandler) resultCallback).invoke(obj);
                return;
            }
            // Kinds 24 to 28 read no screen constant; 24 and 25 both expect DriverProfileCallback.
            case 24: {
                ((DriverProfileCallback) resultCallback).invoke(obj);
                return;
            }
            case 25: {
                ((DriverProfileCallback) resultCallback).invoke(obj);
                return;
            }
            case 26: {
                ((MudanzaQueryCallback) resultCallback).invoke(obj);
                return;
            }
            // DismissAndFinishAction casts its argument to Void, so kinds 27 and 28 only complete
            // when the task result is null.
            case 27: {
                ((DismissAndFinishAction) resultCallback).invoke(obj);
                return;
            }
            case 28: {
                ((DismissAndFinishAction) resultCallback).invoke(obj);
                return;
            }
            // Catch-all: with kind 29 or -1, for instance, the callback must be a
            // MapTripReservaCallback.
            default: {
                int defaultFlag = MapTripReservaActivity.DEFAULT_FLAG;
                ((MapTripReservaCallback) resultCallback).invoke(obj);
                return;
            }
        }
    }
}
