/*
 * Dialog button handler in which kind decides what view and payload hold, so each kind must be
 * built with matching types or the casts throw. Kind 0 requests a Firebase password reset for an
 * email typed into an EditText. Kind 1 searches for a saved favourite place or deletes it from the
 * client's Firestore document. Any other kind reports a company payment choice from a bottom
 * sheet.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.util.Patterns;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FieldValue;
import com.evbevel.auty.activities.LogueoActivity;
import com.evbevel.auty.activities.MapaActivity;
import com.evbevel.auty.fragments.MetodoPagoBottomSheet;
import kotlin.text.StringsKt;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object view;
    public final int kind;
    public final Object payload;

    public DialogClickListener(int kind, Object view, Object payload) {
        this.kind = kind;
        this.view = view;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object payload = this.payload;
        Object view = this.view;
        switch (kind) {
            case 0:
                String correo = StringsKt.trim((CharSequence) ((EditText) view).getText().toString()).toString();
                // An address that fails the platform email pattern only triggers a warning; no
                // request is sent.
                if (!Patterns.EMAIL_ADDRESS.matcher(correo).matches()) {
                    app.helpers.Messages.showWarning("Correo inválido", (LogueoActivity) payload);
                    break;
                } else {
                    LogueoActivity p = (LogueoActivity) payload;
                    // On success, AuthResultCallback kind 1 shows the confirmation with the
                    // trimmed address.
                    p.auth.sendPasswordResetEmail(correo).addOnSuccessListener(new TaskResultDispatcher(13, new AuthResultCallback(p, correo, 1))).addOnFailureListener(new LoginFailureHandler(p, 1));
                    break;
                }
            case 1:
                String place = (String) payload;
                MapaActivity context = (MapaActivity) view;
                // The first dialog item (index 0) searches for the place; any other item removes
                // it.
                if (which == 0) {
                    context.launchPlaceSearch(place);
                } else {
                    FirebaseUser user = context.auth.getCurrentUser();
                    String uid;
                    if (user != null && (uid = user.getUid()) != null) {
                        // The dotted path deletes only the key named by place inside
                        // lugares_favoritos, so the other favourites stay. With no signed-in user,
                        // nothing is removed.
                        context.firestore.collection("Clients").document(uid).update("lugares_favoritos.".concat(place), (Object) FieldValue.delete()).addOnSuccessListener(new SuccessCallbackListener(25, new MapaResultHandler(context, 13))).addOnFailureListener(new MapaFailureListener(context, 5));
                    }
                }
                break;
            default:
                MetodoPagoBottomSheet sheet = (MetodoPagoBottomSheet) view;
                // The listener receives an empty first argument, "empresa", an icon and the
                // payload string; the sheet closes after the listener returns.
                sheet.getListener().invoke("", "empresa", "🏢", (String) payload);
                sheet.dismiss();
                break;
        }
    }
}
