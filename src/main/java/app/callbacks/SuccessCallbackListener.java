/*
 * Turns a Google Play Services task success into a call on a Kotlin one-argument function, passing
 * the task's result object unchanged. The mode, fixed at construction, picks the concrete callback
 * class the stored function is cast to before it is invoked, so callers must pair each mode with a
 * function of that class. The function's return value is ignored.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.evbevel.auty.activities.MapTripReservaActivity;
import com.evbevel.auty.activities.MapaActivity;
import com.evbevel.auty.activities.MetodosPagoActivity;

import kotlin.jvm.functions.Function1;

public final class SuccessCallbackListener implements OnSuccessListener {
    /**
     * Must match the callback's class; PaymentMethodSaveClickListener, for example, pairs 28 with
     * a PaymentUpdateCallback. A mismatched pair throws ClassCastException when the task succeeds,
     * not at construction.
     */
    public final /* synthetic */ int mode;
    public final /* synthetic */ Function1 callback;

    public /* synthetic */ SuccessCallbackListener(int i, Function1 callback) {
        this.mode = i;
        this.callback = callback;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        Function1 resultCallback = this.callback;
        // Every branch does the same thing, invoke(obj); the branch only decides which class the
        // cast checks, and so which pairings are valid.
        switch (mode) {
            // Modes 0 to 7 accept OfferLookupCallback, FirestoreResultHandler,
            // MapTripReservaCallback, PerfilStatsTask or ActivityCallback, depending on the case.
            case 0: {
                int i = MapTripReservaActivity.DEFAULT_FLAG;
                ((OfferLookupCallback) resultCallback).invoke(obj);
                return;
            }
            case 1: {
                int i = MapTripReservaActivity.DEFAULT_FLAG;
                ((FirestoreResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 2: {
                int i = MapTripReservaActivity.DEFAULT_FLAG;
                ((MapTripReservaCallback) resultCallback).invoke(obj);
                return;
            }
            case 3: {
                int i = MapTripReservaActivity.DEFAULT_FLAG;
                ((FirestoreResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 4: {
                int i = MapTripReservaActivity.DEFAULT_FLAG;
                ((PerfilStatsTask) resultCallback).invoke(obj);
                return;
            }
            case 5: {
                int i = MapTripReservaActivity.DEFAULT_FLAG;
                ((MapTripReservaCallback) resultCallback).invoke(obj);
                return;
            }
            case 6: {
                int i = MapTripReservaActivity.DEFAULT_FLAG;
                ((MapTripReservaCallback) resultCallback).invoke(obj);
                return;
            }
            // Mode 7, like 20 and 23, takes an ActivityCallback rather than an activity-specific
            // handler.
            case 7: {
                int i = MapTripReservaActivity.DEFAULT_FLAG;
                ((ActivityCallback) resultCallback).invoke(obj);
                return;
            }
            // Modes 8 to 25 mostly expect MapaResultHandler; the exceptions are 13
            // (ResultCallback), 15 and 16 (FirestoreResultHandler), 18
            // (BookingCancellationCallback), and 20 and 23.
            case 8: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 9: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 10: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 11: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 12: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            // The only mode that accepts a ResultCallback.
            case 13: {
                int i = MapaActivity.DEFAULT_STATE;
                ((ResultCallback) resultCallback).invoke(obj);
                return;
            }
            case 14: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 15: {
                int i = MapaActivity.DEFAULT_STATE;
                ((FirestoreResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 16: {
                int i = MapaActivity.DEFAULT_STATE;
                ((FirestoreResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 17: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            // Casting to Function1 only checks the interface, so mode 26 accepts any one-argument
            // function.
            case 18: {
                int i = MapaActivity.DEFAULT_STATE;
                ((BookingCancellationCallback) resultCallback).invoke(obj);
                return;
            }
            case 19: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 20: {
                int i = MapaActivity.DEFAULT_STATE;
                ((ActivityCallback) resultCallback).invoke(obj);
                return;
            }
            case 21: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 22: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 23: {
                int i = MapaActivity.DEFAULT_STATE;
                ((ActivityCallback) resultCallback).invoke(obj);
                return;
            }
            case 24: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 25: {
                int i = MapaActivity.DEFAULT_STATE;
                ((MapaResultHandler) resultCallback).invoke(obj);
                return;
            }
            case 26: {
                ((Function1) resultCallback).invoke(obj);
                return;
            }
            // Modes 27 and 28 both expect a PaymentUpdateCallback; the Daviplata save path uses
            // 28.
            case 27: {
                ((PaymentUpdateCallback) resultCallback).invoke(obj);
                return;
            }
            case 28: {
                ((PaymentUpdateCallback) resultCallback).invoke(obj);
                return;
            }
            // Any mode outside 0 to 28, negatives included, lands here and, like 26, accepts any
            // Function1.
            default: {
                ((Function1) resultCallback).invoke(obj);
                return;
            }
        }
    }
}
