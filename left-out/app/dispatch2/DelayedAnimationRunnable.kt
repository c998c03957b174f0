// Left out of the build: parts of the first commit's src/main/java/app/dispatch2/DelayedAnimationRunnable.kt that can't compile (see README).

// ---- first commit, lines 154-184
            10 -> {
                // Each kind casts target and arg to fixed types, and a wrong pair throws
                // ClassCastException before any call. Generic arguments are erased, so only the
                // raw types are checked.
                DebugAppCheckProvider.d(target as FirebaseApp, arg as TaskCompletionSource<String>)
            }
            11 -> {
                DefaultFirebaseAppCheck.a(target as DefaultFirebaseAppCheck, arg as AppCheckToken)
            }
            12 -> {
                DefaultFirebaseAppCheck.g(target as DefaultFirebaseAppCheck, arg as TaskCompletionSource<Void>)
            }
            13 -> { AndroidAppCheckTokenProvider.f(target as TokenProvider.TokenChangeListener, arg as AppCheckTokenResult) }
            14 -> { AndroidAuthTokenProvider.c(target as TokenProvider.TokenChangeListener, arg as InternalTokenResult) }
            /**
             * Kind 15 requires a FragmentActivity, while kind 16 accepts any Activity.
             */
            15 -> { ActivityScope.a(target as FragmentActivity, arg as Runnable) }
            16 -> { ActivityScope.b(target as Activity, arg as Runnable) }
            17 -> {
                val firestoreClient = target as FirestoreClient
                val taskCompletionSource = arg as TaskCompletionSource<Void>
                FirestoreClient.s(firestoreClient, taskCompletionSource)
            }
            18 -> { FirestoreClient.t(target as FirestoreClient, arg as User) }
            19 -> { FirestoreClient.q(target as FirestoreClient, arg as List<Nothing>) }
            20 -> {
                // Both casts run before the try, so a wrong type for either skips both the
                // runnable and the release.
                val runnableObject = arg as Runnable
                val callback = target as BoundCallback
                try {
                    // The finally block releases the callback whether or not the runnable throws.
                    // An exception still propagates after the release.
                    runnableObject.run()
                } finally {
                    callback.release()
                }
            }
