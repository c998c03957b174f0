// Part of the Cloud Functions stand-in: one callable function.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /**
     * Failures arrive as plain FirebaseException, not FirebaseFunctionsException.
     */
    public Task<HttpsCallableResult> call(Object data) {
        try {
            return Tasks.forResult(new HttpsCallableResult(CallableHandlers.handle(name, data)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
