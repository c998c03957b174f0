/*
 * Implements OnSuccessListener once and serves many tasks. The callbackId chosen at construction
 * decides which concrete Function1 class the stored callback is cast to before it is invoked with
 * the task's result, which is passed unchanged. The id and the callback must agree: a callback
 * whose class doesn't match its id's cast throws ClassCastException when the task succeeds.
 * Several ids share a target class. For example, 5–7 all go to OtpTokenCallback, and 9, 10, 12,
 * 13, 15 and 16 all go to ProfileCallback.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.evbevel.auty.activities.OtpVerificationActivity;
import com.evbevel.auty.activities.PerfilUsuarioActivity;
import com.evbevel.auty.activities.ServicioActivity;

import kotlin.jvm.functions.Function1;

public final class SuccessDispatcher implements OnSuccessListener {

    /**
     * Selects the cast in onSuccess. Values 0–28 have explicit cases, and anything else takes the
     * default.
     */
    public final int callbackId;
    /**
     * Held as a raw Function1. Its real class is checked only when a result arrives.
     */
    public final Function1 callback;

    public SuccessDispatcher(int id, Function1 callback) {
        this.callbackId = id;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        Function1 cb = this.callback;
        switch (this.callbackId) {
            // Ids 0 and 4 both dispatch to PaymentUpdateCallback.
            case 0: {
                ((PaymentUpdateCallback) cb).invoke(result);
                return;
            }
            case 1: {
                ((ActivityCallback) cb).invoke(result);
                return;
            }
            // PaymentSavedAction casts its argument to Void, so the task using this id must
            // succeed with a null result.
            case 2: {
                ((PaymentSavedAction) cb).invoke(result);
                return;
            }
            case 3: {
                ((PaymentLinkedCallback) cb).invoke(result);
                return;
            }
            case 4: {
                ((PaymentUpdateCallback) cb).invoke(result);
                return;
            }
            case 5: {
                int o = OtpVerificationActivity.noValue;
                ((OtpTokenCallback) cb).invoke(result);
                return;
            }
            case 6: {
                int o = OtpVerificationActivity.noValue;
                ((OtpTokenCallback) cb).invoke(result);
                return;
            }
            case 7: {
                int o = OtpVerificationActivity.noValue;
                ((OtpTokenCallback) cb).invoke(result);
                return;
            }
            // Ids 8 and 28 both dispatch to ActionHandler.
            case 8: {
                int o = OtpVerificationActivity.noValue;
                ((ActionHandler) cb).invoke(result);
                return;
            }
            case 9: {
                int o = PerfilUsuarioActivity.noValue;
                ((ProfileCallback) cb).invoke(result);
                return;
            }
            case 10: {
                int o = PerfilUsuarioActivity.noValue;
                ((ProfileCallback) cb).invoke(result);
                return;
            }
            case 11: {
                int o = PerfilUsuarioActivity.noValue;
                ((TripStatsCallback) cb).invoke(result);
                return;
            }
            case 12: {
                int o = PerfilUsuarioActivity.noValue;
                ((ProfileCallback) cb).invoke(result);
                return;
            }
            case 13: {
                int o = PerfilUsuarioActivity.noValue;
                ((ProfileCallback) cb).invoke(result);
                return;
            }
            case 14: {
                int o = PerfilUsuarioActivity.noValue;
                ((PerfilStatsTask) cb).invoke(result);
                return;
            }
            case 15: {
                int o = PerfilUsuarioActivity.noValue;
                ((ProfileCallback) cb).invoke(result);
                return;
            }
            case 16: {
                int o = PerfilUsuarioActivity.noValue;
                ((ProfileCallback) cb).invoke(result);
                return;
            }
            case 17: {
                int o = PerfilUsuarioActivity.noValue;
                ((ActivityCallback) cb).invoke(result);
                return;
            }
            // Ids 18, 20 and 21 share ProgramandoResultHandler, and 22 and 23 share
            // RegistroCallback.
            case 18: {
                ((ProgramandoResultHandler) cb).invoke(result);
                return;
            }
            case 19: {
                ((BookingSaveCallback) cb).invoke(result);
                return;
            }
            case 20: {
                ((ProgramandoResultHandler) cb).invoke(result);
                return;
            }
            case 21: {
                ((ProgramandoResultHandler) cb).invoke(result);
                return;
            }
            case 22: {
                ((RegistroCallback) cb).invoke(result);
                return;
            }
            case 23: {
                ((RegistroCallback) cb).invoke(result);
                return;
            }
            case 24: {
                ((ActivityCallback) cb).invoke(result);
                return;
            }
            // Ids 25 and 26 both go to ServiceStatusCallback.
            case 25: {
                int o = ServicioActivity.DEFAULT_STATE;
                ((ServiceStatusCallback) cb).invoke(result);
                return;
            }
            case 26: {
                int o = ServicioActivity.DEFAULT_STATE;
                ((ServiceStatusCallback) cb).invoke(result);
                return;
            }
            case 27: {
                ((ActivityCallback) cb).invoke(result);
                return;
            }
            case 28: {
                ((ActionHandler) cb).invoke(result);
                return;
            }

            // Unlisted ids, negatives included, cast to ActivityCallback, the same class used by
            // ids 1, 17, 24 and 27.
            default: {
                ((ActivityCallback) cb).invoke(result);
                return;
            }

        }
    }
}
