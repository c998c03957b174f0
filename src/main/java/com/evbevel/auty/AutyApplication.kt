/*
 * Sets up Firebase services once when the app process starts. It initialises the default app,
 * installs Play Integrity as the App Check provider, turns crash collection on and registers an
 * auth-state listener that receives the same Crashlytics instance. It then configures Remote
 * Config with a zero fetch interval and in-app defaults for the forced-update prompt, and starts a
 * fetch. Last, it asks TariffCalculator to load its configuration without waiting for the result.
 */
package com.evbevel.auty

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import app.startup.CrashlyticsUserIdListener
import app.helpers.TariffCalculator

class AutyApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Runs first because every getInstance call below works on the default app that this
        // creates.
        FirebaseApp.initializeApp(this)

        // ---- App Check: usar siempre PlayIntegrity (sin DebugProvider) ----
        val providerFactory = PlayIntegrityAppCheckProviderFactory.getInstance()
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(providerFactory)

        // ---- Crashlytics: mantener activo en debug y release ----
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCrashlyticsCollectionEnabled(true)

        FirebaseAuth.getInstance()
            .addAuthStateListener(CrashlyticsUserIdListener(this, crashlytics))

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // A zero minimum interval means each fetch goes to the server instead of reusing a
        // recently fetched result.
        remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings { minimumFetchIntervalInSeconds = 0 }
        )
        // These values apply until a fetch activates, and to any key the server does not send; the
        // URL is built from this app's own package name.
        remoteConfig.setDefaultsAsync(
            mapOf(
                "cliente_min_version_code" to 5L,
                "force_update_title" to "Actualizaci\u00f3n requerida",
                "force_update_message" to "Hay una versi\u00f3n nueva disponible con mejoras importantes. Actualiza para continuar usando Autypp.",
                "force_update_url" to "https://play.google.com/store/apps/details?id=$packageName"
            )
        )
        // Asynchronous and not awaited, so reads made before it completes see the defaults or
        // previously activated values.
        remoteConfig.fetchAndActivate()
        // The taxi prices are read once per start; quotes use the built-in values until then.
        TariffCalculator.loadConfig {}
    }
}
