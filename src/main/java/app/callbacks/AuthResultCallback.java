/*
 * Handles a successful Firebase auth task for the login screen, with behaviour chosen by kind.
 * Kind 0 receives the AuthResult of a sign-in and clears loading. It sends an unverified user to
 * the email verification screen, passing the address and a login-mode flag, and sends a verified
 * user to the map. The login activity is finished in both cases. Any other kind follows a password
 * reset request and only shows a confirmation naming the email.
 */
package app.callbacks;

import android.content.Intent;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.evbevel.auty.activities.LogueoActivity;
import com.evbevel.auty.activities.MapaActivity;
import com.evbevel.auty.activities.VerificarCorreoActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AuthResultCallback implements Function1<Object, Object> {
    public final int kind;
    public final String email;
    public final LogueoActivity activity;

    public AuthResultCallback(LogueoActivity activity, String email, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final Object invoke(Object result) {
        Unit unit = Unit.INSTANCE;
        LogueoActivity p = activity;
        String email = this.email;
        switch (kind) {
            case 0:
                AuthResult r = (AuthResult) result;
                p.setLoading(false);
                FirebaseUser user = r.getUser();
                // With no user in the result nothing navigates; loading is already off, so the
                // login screen stays usable.
                if (user != null) {
                    if (!user.isEmailVerified()) {
                        user.sendEmailVerification();
                        app.helpers.Messages.showWarning("Verifica tu correo primero", p);
                        Intent i = new Intent(p, VerificarCorreoActivity.class);
                        i.putExtra("correo", email);
                        i.putExtra("modo_login", true);
                        p.startActivity(i);
                        // Finishing here stops back navigation from returning to the login form.
                        p.finish();
                    } else {
                        Intent i2 = new Intent(p, MapaActivity.class);
                        i2.setFlags(268468224);
                        p.startActivity(i2);
                        p.finish();
                    }
                }
                return unit;
            default:
                app.helpers.Messages.showSuccess("Correo de recuperación enviado a " + email, p);
                return unit;
        }
    }
}
