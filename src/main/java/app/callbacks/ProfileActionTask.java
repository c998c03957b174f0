/*
 * Profile screen actions chosen by kind. Kind 0 signs out: it resets tariff defaults, then asks
 * AuthManager to clear the session with kind 2 as the follow-up. Kind 2 opens MainActivity with
 * the stored flags and finishes the profile. Kind 1 files an account deletion request in Firestore
 * for the stored uid. Any other kind shows the 30-day deletion notice, then navigates like kind 2.
 */
package app.callbacks;

import android.content.Intent;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FieldValue;
import com.evbevel.auty.activities.MainActivity;
import com.evbevel.auty.activities.PerfilUsuarioActivity;
import com.evbevel.auty.provider.AuthManager;

import app.helpers.TariffCalculator;

public final class ProfileActionTask implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final PerfilUsuarioActivity activity;

    public ProfileActionTask(PerfilUsuarioActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final kotlin.Unit invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        PerfilUsuarioActivity p = activity;
        switch (kind) {
            case 0:
                TariffCalculator.resetDefaults();
                new AuthManager().clearSession(new ProfileActionTask(p, 2));
                return unit;
            case 1:
                String uid = p.uid;
                // An empty uid means the account cannot be identified, so only an error is shown
                // and nothing is written.
                if (uid.length() != 0) {
                    FirebaseUser user = p.auth.getCurrentUser();
                    String email;
                    if (user == null || (email = user.getEmail()) == null) {
                        // With no signed-in user, or a user without an email, an empty string is
                        // stored.
                        email = "";
                    }
                    // The document is keyed by uid, so set replaces any earlier request from the
                    // same user; the server fills in the timestamp.
                    p.firestore.collection("AccountDeletionRequests").document(uid).set(kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("userId", uid), new kotlin.Pair("email", email), new kotlin.Pair("userType", "cliente"), new kotlin.Pair("timestamp", FieldValue.serverTimestamp()), new kotlin.Pair("status", "pending_review")})).addOnSuccessListener(new SuccessDispatcher(15, new ProfileCallback(p, 5))).addOnFailureListener(new ProfileFailureListener(p, 1));
                    return unit;
                } else {
                    app.helpers.Messages.showError("No se pudo identificar tu cuenta. Vuelve a iniciar sesión.", p);
                    return unit;
                }
            case 2:
                Intent i = new Intent(p, MainActivity.class);
                i.setFlags(268468224);
                p.startActivity(i);
                p.finish();
                return unit;
            default:
                app.helpers.Messages.showInfo("Solicitud registrada. Tu cuenta se eliminará en los próximos 30 días.", p);
                Intent i2 = new Intent(p, MainActivity.class);
                i2.setFlags(268468224);
                p.startActivity(i2);
                p.finish();
                return unit;
        }
    }
}
