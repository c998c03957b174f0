// Left out of the build: parts of the first commit's src/main/java/app/callbacks/DispatchRunnable.java that can't compile (see README).

// ---- first commit, lines 3-4
import com.google.android.gms.common.util.BiConsumer;
import com.google.android.gms.tasks.TaskCompletionSource;

// ---- first commit, lines 6-13
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.LoadBundleTask;
import com.google.firebase.firestore.bundle.BundleReader;
import com.google.firebase.firestore.core.AsyncEventListener;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.util.AsyncQueue;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;

// ---- first commit, lines 19-22
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;

// ---- first commit, lines 76-110
            case 3 -> {
                S0.e_2 provider = (S0.e_2) target;
                F3.H_2    callback = (F3.H_2) arg1;
                ThreadPoolExecutor  executor = (ThreadPoolExecutor) arg2;
                // getClass() dereferences provider, so a null target throws NullPointerException
                // before the try, and the executor is not shut down.
                provider.getClass();
                // Any Throwable in this block, including the RuntimeException for a missing
                // provider, goes to callback.K and shuts the executor down. On success the
                // executor stays alive and is handed on together with the callback.
                try {
                    androidx.emoji2.text.g_2 config = com.bumptech.glide.d_2.t(provider.b);
                    if (config == null) throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    // The executor is stored while holding the lock on d, so code that locks the
                    // same object sees it.
                    synchronized (((androidx.emoji2.text.o_2) ((androidx.emoji2.text.i) config.b)).d) { ((androidx.emoji2.text.o_2) ((androidx.emoji2.text.i) config.b)).f = executor; }
                    ((androidx.emoji2.text.i) config.b).a(new androidx.emoji2.text.k_2(callback, executor));
                } catch (Throwable t) { callback.K(t); executor.shutdown(); }
            }
            /**
             * Cases 4 to 9 only cast target, arg1 and arg2 and forward them to one static method
             * each.
             */
            case 4 -> { AsyncEventListener lambdaShutdown_1 = (AsyncEventListener) target; AsyncEventListener.a(lambdaShutdown_1, arg1, (FirebaseFirestoreException) arg2); }
            case 5 -> { FirestoreClient lambdaShutdown_2 = (FirestoreClient) target; FirestoreClient.c(lambdaShutdown_2, (BundleReader) arg1, (LoadBundleTask) arg2); }
            case 6 -> { FirestoreClient lambdaShutdown_3 = (FirestoreClient) target; FirestoreClient.e(lambdaShutdown_3, (List) arg1, (TaskCompletionSource) arg2); }
            case 7 -> { FirestoreClient lambdaShutdown_4 = (FirestoreClient) target; FirestoreClient.i(lambdaShutdown_4, (String) arg1, (TaskCompletionSource) arg2); }
            /**
             * The Throwable array in arg1 and the Semaphore in arg2 are passed through unchanged
             * to AsyncQueue.b.
             */
            case 8 -> { Runnable lambdaEnqueueAndForgetDelayed_1 = (Runnable) target; AsyncQueue.b(lambdaEnqueueAndForgetDelayed_1, (Throwable[]) arg1, (Semaphore) arg2); }
            /**
             * arg2 is cast to ConfigContainer but passed last, after the String in arg1.
             */
            case 9 -> { BiConsumer changeCommitter = (BiConsumer) target; ConfigContainer config = (ConfigContainer) arg2; ConfigGetParameterHandler.a(changeCommitter, (String) arg1, config); }
            case 10 -> {
                androidx.emoji2.text.n_2 n_ = (androidx.emoji2.text.n_2) target;
                l5.f_2 listener_ = (l5.f_2) arg1;
                l5.m_2 m = (l5.m_2) n_.c;
                // When the call in n_.c reports it was canceled, the listener gets v with a new
                // IOException instead of f0 with the value in arg2.
                if (m.b.isCanceled()) listener_.v(m, new IOException("Canceled"));
                else listener_.f0(m, (l5.O_2) arg2);
            }
            default -> {
                androidx.emoji2.text.n_2 n_ = (androidx.emoji2.text.n_2) target;
                l5.f_2 listener_ = (l5.f_2) arg1;
                // Passes the Throwable in arg2 straight to the listener's v for the same call.
                listener_.v((l5.m_2) n_.c, (Throwable) arg2);
            }
