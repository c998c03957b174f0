// Part of the Firebase Auth stand-in: whether a sign-in made the account.
package com.google.firebase.auth;

public interface AdditionalUserInfo {
    boolean isNewUser();
}
