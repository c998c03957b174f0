// Stand-in for Firebase Auth (a sign-in service): e-mail/password and phone accounts kept in memory,
// the signed-in user, and auth-state listeners called on registration and on every change (on the
// main looper, as the real one does). Codes that would go out by e-mail or SMS are kept here, where
// getLastCodeSentTo reads them: the mailbox and the phone's inbox.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final SecureRandom RANDOM = new SecureRandom();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    /** Accounts by e-mail address or phone number. */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    final Set<String> verifiedEmails = new HashSet<>();
    /** The last code sent to each e-mail address or phone number. */
    private final Map<String, String> sentCodes = new HashMap<>();
    /** Phone verification id to {phone number, code}. */
    private final Map<String, String[]> verifications = new HashMap<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        Handler main = new Handler(Looper.getMainLooper());
        for (AuthStateListener listener : listeners) {
            main.post(() -> listener.onAuthStateChanged(this));
        }
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (password.length() < 6) {
            // Firebase Auth throws FirebaseAuthWeakPasswordException here, a subclass of this
            // type.
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        // E-mail keys match exactly, case included, while Firebase Auth treats addresses without
        // regard to case; for an address in use it throws FirebaseAuthUserCollisionException.
        if (accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(this, newId(28), email, password);
        accounts.put(email, user);
        return signIn(user, true);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null || user.password == null) {
            // Firebase Auth throws FirebaseAuthInvalidUserException for an unknown account.
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid."));
        }
        return signIn(user, false);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        sendCode(email);
        return Tasks.forResult(null);
    }

    /** Marks the e-mail address as verified, as opening the link of a verification mail does. */
    public synchronized Task<Void> applyActionCode(String code) {
        // Any stored code counts, a password-reset code included, and it verifies the address it
        // went to; real action codes each belong to one action.
        for (Map.Entry<String, String> sent : sentCodes.entrySet()) {
            if (sent.getValue().equals(code) && accounts.containsKey(sent.getKey())) {
                verifiedEmails.add(sent.getKey());
                return Tasks.forResult(null);
            }
        }
        return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_ACTION_CODE", "The action code is invalid."));
    }

    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] verification = verifications.get(credential.verificationId);
        if (verification == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID", "The verification ID is invalid."));
        }
        if (!verification[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code is invalid."));
        }
        FirebaseUser user = accounts.get(verification[0]);
        boolean isNewUser = user == null;
        if (isNewUser) {
            user = new FirebaseUser(this, newId(28), null, null);
            accounts.put(verification[0], user);
        }
        return signIn(user, isNewUser);
    }

    private Task<AuthResult> signIn(FirebaseUser user, boolean isNewUser) {
        user.reload();
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }

            @Override
            public AdditionalUserInfo getAdditionalUserInfo() {
                return () -> isNewUser;
            }
        });
    }

    /** Sends a code by SMS: onCodeSent gets the verification id, or onVerificationFailed the reason. */
    synchronized void verifyPhoneNumber(PhoneAuthOptions options) {
        // onVerificationCompleted is never called here; the SDK may call it when the number is
        // verified without a typed code, as in instant verification.
        Handler main = new Handler(Looper.getMainLooper());
        String phoneNumber = options.phoneNumber == null ? "" : options.phoneNumber.replaceAll("[\\s()-]", "");
        if (!phoneNumber.matches("\\+\\d{8,15}")) {
            main.post(() -> options.callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String verificationId = newId(32);
        verifications.put(verificationId, new String[]{phoneNumber, sendCode(phoneNumber)});
        main.post(() -> options.callbacks.onCodeSent(verificationId, new PhoneAuthProvider.ForceResendingToken()));
    }

    synchronized String sendCode(String address) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sentCodes.put(address, code);
        return code;
    }

    /** The last code sent to an e-mail address or phone number, or null. */
    public synchronized String getLastCodeSentTo(String address) {
        return sentCodes.get(address);
    }

    private static String newId(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return id.toString();
    }
}
