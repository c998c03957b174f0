// Stand-in for Cloud Functions for Firebase (not served by the registries here): a callable runs the
// matching handler of CallableHandlers in process, whatever the region.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    /**
     * The region is ignored in this stub; Cloud Functions uses it in the call's URL.
     */
    public static FirebaseFunctions getInstance(String regionOrCustomDomain) {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
