/*
 * Runs the two steps after an account is created. With tipo 0 it takes the AuthResult, requests a
 * verification email and registers a tipo 1 instance for success. With tipo 1 or any other value,
 * it stores name and phone as a pending registration and opens the email verification screen with
 * the address. Each path returns kotlin.Unit.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evbevel.auty.activities.RegistroActivity;
import com.evbevel.auty.activities.VerificarCorreoActivity;

public final class RegistroCallback implements kotlin.jvm.functions.Function1<Object, Object> {

    public final RegistroActivity activity;
    public final String nombre;
    public final String telefono;

    public RegistroCallback(RegistroActivity activity, String nombre, String telefono, String email, int tipo) {
        this.tipo     = tipo;
        this.activity = activity;
        this.nombre   = nombre;
        this.telefono = telefono;
        this.correo   = email;
    }

    public final int tipo;
    public final String correo;

    @Override
    public final Object invoke(Object obj) {
        switch (tipo) {
            case 0 -> {
                com.google.firebase.auth.AuthResult r = (com.google.firebase.auth.AuthResult) obj;
                com.google.firebase.auth.FirebaseUser firebaseUser = r.getUser();
                // Without a user there is no one to verify, so loading is turned off and an error
                // is shown.
                if (firebaseUser == null) {
                    activity.setLoading(false);
                    app.helpers.Messages.showError("Error: usuario nulo", activity);
                    return kotlin.Unit.INSTANCE;
                }
                // On success, a fresh instance with the same data and tipo 1 runs the second step,
                // after the send task succeeds.
                firebaseUser.sendEmailVerification()
                        .addOnSuccessListener(new SuccessDispatcher(23,
                                new RegistroCallback(activity, nombre, telefono, correo, 1)))
                        .addOnFailureListener(new RegistroFailureListener(activity, 1));
                return kotlin.Unit.INSTANCE;
            }
            default -> {
                activity.setLoading(false);
                // Name and phone are kept in the registro_pendiente preferences because only the
                // email is passed to the next screen.
                SharedPreferences.Editor editor = activity
                        .getSharedPreferences("registro_pendiente", Context.MODE_PRIVATE).edit();
                editor.putString("nombre",   nombre);
                editor.putString("telefono", telefono);
                editor.apply();
                Intent i = new Intent(activity, VerificarCorreoActivity.class);
                i.putExtra("correo", correo);
                activity.startActivity(i);
                activity.finish();
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
