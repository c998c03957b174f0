/*
 * Lets one listener class serve many Task success callbacks: the callback is stored as a plain
 * Object, and kind decides which interface it is cast to before its invoke receives the task
 * result. A kind and callback that don't match are not caught at construction; the mismatch
 * surfaces as a ClassCastException only when the task succeeds. Several kinds share a target type,
 * and any kind without its own case, including 21 to 25, goes to ActionHandler.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.evbevel.auty.activities.SolicitudActivity;
import com.evbevel.auty.activities.SolicitudMudanzaActivity;
import com.evbevel.auty.activities.VerificarCorreoActivity;
import com.evbevel.auty.fragments.ChatbotBottomSheet;
import com.evbevel.auty.fragments.MetodoPagoBottomSheet;
import com.evbevel.auty.notification.NotificationAuty;
import com.evbevel.auty.provider.OfferAcceptedCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.payment.PaymentResultHandler;
import app.ui.PaymentFailureListener;
import app.ui.PaymentMethodCallback;

/**
 * Shared OnSuccessListener that forwards a task's result to the callback
 * selected by {@code kind}.
 */
public final class SuccessDispatcher2 implements OnSuccessListener {

    /**
     * Chooses the branch in onSuccess, so it must agree with the runtime type of callback.
     */
    public final int kind;
    /**
     * Held untyped so one constructor serves every kind; it is cast again on each success.
     */
    public final Object callback;

    public SuccessDispatcher2(Object callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Groups by target type: SolicitudLocationCallback for 0–1, ActivityCallback for 2, 6, 9
        // and 26, ActionHandler for 3, 8, 14 and 18–20, Function1 for 4 and 7,
        // PaymentFailureListener for 10 and 13, PaymentMethodCallback for 11–12, and
        // PaymentResultHandler for 15–16.
        switch (kind) {
            case 0:
                int i8 = SolicitudActivity.ZERO;
                ((SolicitudLocationCallback) callback).invoke(obj);
                break;
            case 1:
                int i1 = SolicitudActivity.ZERO;
                ((SolicitudLocationCallback) callback).invoke(obj);
                break;
            case 2:
                int i9 = SolicitudMudanzaActivity.INITIAL_STATE;
                ((ActivityCallback) callback).invoke(obj);
                break;
            case 3:
                int i10 = SolicitudMudanzaActivity.INITIAL_STATE;
                ((ActionHandler) callback).invoke(obj);
                break;
            // The cast is to raw Function1, so any one-argument Kotlin function is accepted here
            // and receives the result unchanged.
            case 4:
                int staticTabAnimator = VerificarCorreoActivity.START_INDEX;
                ((kotlin.jvm.functions.Function1) callback).invoke(obj);
                break;
            case 5:
                int staticTabAnimator_2 = VerificarCorreoActivity.START_INDEX;
                ((FirestoreResultHandler) callback).invoke(obj);
                break;
            case 6:
                int staticTabAnimator_3 = VerificarCorreoActivity.START_INDEX;
                ((ActivityCallback) callback).invoke(obj);
                break;
            case 7:
                int refTabAnimator4 = VerificarCorreoActivity.START_INDEX;
                ((kotlin.jvm.functions.Function1) callback).invoke(obj);
                break;
            case 8:
                List list = ChatbotBottomSheet.suggestions;
                ((ActionHandler) callback).invoke(obj);
                break;
            case 9:
                List list2 = MetodoPagoBottomSheet.paymentOptions;
                ((ActivityCallback) callback).invoke(obj);
                break;
            case 10:
                List list3 = MetodoPagoBottomSheet.paymentOptions;
                ((PaymentFailureListener) callback).invoke(obj);
                break;
            case 11:
                List list4 = MetodoPagoBottomSheet.paymentOptions;
                ((PaymentMethodCallback) callback).invoke(obj);
                break;
            case 12:
                List list5 = MetodoPagoBottomSheet.paymentOptions;
                ((PaymentMethodCallback) callback).invoke(obj);
                break;
            case 13:
                List list6 = MetodoPagoBottomSheet.paymentOptions;
                ((PaymentFailureListener) callback).invoke(obj);
                break;
            case 14:
                AtomicInteger atomicInteger = NotificationAuty.requestCodeCounter;
                ((ActionHandler) callback).invoke(obj);
                break;
            case 15:
                ((PaymentResultHandler) callback).invoke(obj);
                break;
            case 16:
                ((PaymentResultHandler) callback).invoke(obj);
                break;
            case 17:
                ((ResultCallback) callback).invoke(obj);
                break;
            case 18:
                ((ActionHandler) callback).invoke(obj);
                break;
            case 19:
                ((ActionHandler) callback).invoke(obj);
                break;
            case 20:
                ((ActionHandler) callback).invoke(obj);
                break;
            case 26:
                ((ActivityCallback) callback).invoke(obj);
                break;
            case 27:
                ((BookingCancellationCallback) callback).invoke(obj);
                break;
            // The result itself is cast to Void, so this kind fits only tasks that succeed with
            // null; any other result throws ClassCastException.
            case 28:
                ((OfferAcceptedCallback) callback).invoke((Void) obj);
                break;
            // Unlisted kinds land here, and a callback that is not an ActionHandler fails the
            // cast.
            default:
                ((ActionHandler) callback).invoke(obj);
                break;
        }
    }
}
