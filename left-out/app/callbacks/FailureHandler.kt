// Left out of the build: parts of the first commit's src/main/java/app/callbacks/FailureHandler.kt that can't compile (see README).

// ---- first commit, lines 6-7
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.google.firebase.firestore.core.FirestoreClient

// ---- first commit, lines 134-141
            // Kinds 13 and 14 forward the exception to the library objects passed in as target.
            13 -> {
                DefaultTokenRefresher.a(target as DefaultTokenRefresher, e)
            }

            14 -> {
                // Here target must be the TaskCompletionSource itself, even though the helper
                // belongs to FirestoreClient.
                FirestoreClient.f(target as TaskCompletionSource<*>, e)
            }
