// Stand-in for Firebase App Check's provider factory type.
package com.google.firebase.appcheck;

/**
 * Empty here; the real interface declares create(FirebaseApp).
 */
public interface AppCheckProviderFactory {
}
