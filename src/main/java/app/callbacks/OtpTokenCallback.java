/*
 * Kotlin one-argument callback used in the OTP sign-in flow, with its behaviour chosen by kind.
 * Kinds 0 and 1 cast the argument to Void and otherwise ignore it, then call registerDeviceToken
 * for the uid. Any other kind treats the argument as a token string, stores it when it is non-null
 * and non-empty, and then calls goToMap in every case.
 */
package app.callbacks;

import com.google.firebase.firestore.FirebaseFirestore;
import com.evbevel.auty.activities.OtpVerificationActivity;

import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;

public final class OtpTokenCallback implements Function1<Object, Object> {
    public final int kind;
    public final OtpVerificationActivity activity;
    public final String uid;

    public OtpTokenCallback(OtpVerificationActivity activity, String uid, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public final Object invoke(Object o) {
        Unit unit = Unit.INSTANCE;
        String uid = this.uid;
        OtpVerificationActivity activity = this.activity;
        switch (kind) {
            case 0:
            case 1:
                Void it = (Void) o;
                activity.registerDeviceToken(uid);
                return unit;
            default:
                String token = (String) o;
                if (token != null && token.length() != 0) {
                    // The Firestore instance comes from the activity's auxLazy holder. The set
                    // call on clientes_tokens/uid replaces the document with a single token field,
                    // and goToMap runs without waiting for that write.
                    FirebaseFirestore db = (FirebaseFirestore) activity.auxLazy.getValue();
                    db.collection("clientes_tokens")
                            .document(uid)
                            .set(MapsKt.mapOf(new Pair("token", token)));
                }
                activity.goToMap();
                return unit;
        }
    }
}
