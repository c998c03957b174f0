// Stand-in for Firebase Auth's user (a sign-in service): an account kept in memory. Like the real
// one, isEmailVerified shows the state of the last sign-in or reload().
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    final String password;
    private boolean emailVerified;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Always null here; the real user returns the profile's display name.
     */
    public String getDisplayName() {
        return null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> reload() {
        synchronized (auth) {
            emailVerified = auth.verifiedEmails.contains(email);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification() {
        auth.sendCode(email);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (auth) {
            auth.accounts.values().remove(this);
        }
        if (auth.getCurrentUser() == this) auth.signOut();
        return Tasks.forResult(null);
    }
}
