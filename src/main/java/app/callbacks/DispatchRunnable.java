package app.callbacks;

import com.google.android.gms.common.util.BiConsumer;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.LoadBundleTask;
import com.google.firebase.firestore.bundle.BundleReader;
import com.google.firebase.firestore.core.AsyncEventListener;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.util.AsyncQueue;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;
import com.evbevel.auty.activities.MapaActivity;

import app.payment.PaymentCallback;
import app.payment.WompiPaymentManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;

public final class DispatchRunnable implements Runnable {
    public final int tipo;
    public final Object target;
    public final Object arg2;
    public final Object arg1;

    /**
     * Constructor for the quick-destination card; it always uses tipo 1 with card as target.
     */
    public DispatchRunnable(MaterialCardView card, MapaActivity activity, String destino) {
        this.tipo = 1; this.target = card; this.arg2 = activity; this.arg1 = destino;
    }

    /**
     * Meaning and type of target, arg1 and arg2 depend on tipo; a wrong combination fails with
     * ClassCastException in run.
     */
    public DispatchRunnable(Object target, Object arg1, Object arg2, int tipo) {
        this.tipo = tipo; this.target = target; this.arg1 = arg1; this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (tipo) {
            case 0 -> {
                int INITIAL_STATUS = com.evbevel.auty.activities.MapTripActivity.INITIAL_STATUS;
                com.evbevel.auty.activities.MapTripActivity activity = (com.evbevel.auty.activities.MapTripActivity) target;
                // A finishing trip screen skips the service request.
                if (!activity.isFinishing()) {
                    activity.requestService((String) arg1, (String) arg2);
                }
            }
            case 1 -> {
                com.google.android.material.card.MaterialCardView card       = (com.google.android.material.card.MaterialCardView) target;
                String destino    = (String) arg1;
                com.evbevel.auty.activities.MapaActivity activity = (com.evbevel.auty.activities.MapaActivity) arg2;
                int DEFAULT_STATE = com.evbevel.auty.activities.MapaActivity.DEFAULT_STATE;
                // Restores the card to full size, undoing the tap shrink, before opening the
                // request screen.
                card.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                android.content.Intent i = new android.content.Intent(activity, com.evbevel.auty.activities.SolicitudActivity.class);
                i.putExtra("destino_rapido", destino);
                i.putExtra("Servicio", "Viaje");
                // Nearby drivers are passed along so the request screen need not fetch them again.
                i.putExtra("conductoresCerca", activity.nearbyDrivers);
                activity.startActivity(i);
            }
            case 2 -> {
                PaymentCallback cb = ((WompiPaymentManager) target).callback;
                // With no callback registered the payment result is dropped.
                if (cb != null) cb.onPaymentApproved((String) arg1, (String) arg2);
            }
            case 3 -> {
                S0.e_2 provider = (S0.e_2) target;
                F3.H_2    callback = (F3.H_2) arg1;
                ThreadPoolExecutor  executor = (ThreadPoolExecutor) arg2;
                provider.getClass();
                try {
                    androidx.emoji2.text.g_2 config = com.bumptech.glide.d_2.t(provider.b);
                    // No font provider means emoji setup cannot proceed; the catch below reports
                    // this to the callback.
                    if (config == null) throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    synchronized (((androidx.emoji2.text.o_2) ((androidx.emoji2.text.i) config.b)).d) { ((androidx.emoji2.text.o_2) ((androidx.emoji2.text.i) config.b)).f = executor; }
                    ((androidx.emoji2.text.i) config.b).a(new androidx.emoji2.text.k_2(callback, executor));
                } catch (Throwable t) { callback.K(t); executor.shutdown(); }
            }
            case 4 -> { AsyncEventListener lambdaShutdown_1 = (AsyncEventListener) target; AsyncEventListener.a(lambdaShutdown_1, arg1, (FirebaseFirestoreException) arg2); }
            case 5 -> { FirestoreClient lambdaShutdown_2 = (FirestoreClient) target; FirestoreClient.c(lambdaShutdown_2, (BundleReader) arg1, (LoadBundleTask) arg2); }
            case 6 -> { FirestoreClient lambdaShutdown_3 = (FirestoreClient) target; FirestoreClient.e(lambdaShutdown_3, (List) arg1, (TaskCompletionSource) arg2); }
            case 7 -> { FirestoreClient lambdaShutdown_4 = (FirestoreClient) target; FirestoreClient.i(lambdaShutdown_4, (String) arg1, (TaskCompletionSource) arg2); }
            case 8 -> { Runnable lambdaEnqueueAndForgetDelayed_1 = (Runnable) target; AsyncQueue.b(lambdaEnqueueAndForgetDelayed_1, (Throwable[]) arg1, (Semaphore) arg2); }
            case 9 -> { BiConsumer changeCommitter = (BiConsumer) target; ConfigContainer config = (ConfigContainer) arg2; ConfigGetParameterHandler.a(changeCommitter, (String) arg1, config); }
            case 10 -> {
                androidx.emoji2.text.n_2 n_ = (androidx.emoji2.text.n_2) target;
                l5.f_2 listener_ = (l5.f_2) arg1;
                l5.m_2 m = (l5.m_2) n_.c;
                // A cancelled call is reported as an IOException instead of delivering the
                // response.
                if (m.b.isCanceled()) listener_.v(m, new IOException("Canceled"));
                else listener_.f0(m, (l5.O_2) arg2);
            }
            default -> {
                androidx.emoji2.text.n_2 n_ = (androidx.emoji2.text.n_2) target;
                l5.f_2 listener_ = (l5.f_2) arg1;
                // The default tipo always reports arg2 as a failure.
                listener_.v((l5.m_2) n_.c, (Throwable) arg2);
            }
        }
    }
}
