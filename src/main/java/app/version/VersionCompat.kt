package app.version

import android.os.ext.SdkExtensions
import android.os.Build
import java.util.Locale

object VersionCompat {
    const val ZERO = 0

    // Solo a partir de API 30
    init {
        // Every block is gated on API 30 and only calls extensionVersion; no return value is kept,
        // so the calls matter only for whatever they do when first run.
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(30)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(31)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(33)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(1000000)
        }
    }

    /**
     * Indica si el nombre en clave de una vista previa es igual o posterior a target
     */
    fun isPreviewAtLeast(target: String, codename: String): Boolean {
        // Las compilaciones REL no son vistas previas
        if ("REL" == codename) {
            return false
        }

        // Uppercased with Locale.ROOT so the comparison does not depend on the device locale; the
        // comparison is plain lexicographic, so "TIRAMISU" >= "TIRAMISU" is true and "S" >=
        // "TIRAMISU" is false.
        return codename.uppercase(Locale.ROOT).compareTo(target.uppercase(Locale.ROOT)) >= ZERO
    }

    fun isAndroid13OrLater(): Boolean {
        if (Build.VERSION.SDK_INT < 33) {
            // Below 33, only an SDK 32 build whose codename is at or past Tiramisu counts.
            return Build.VERSION.SDK_INT >= 32 &&
                    isPreviewAtLeast("Tiramisu", Build.VERSION.CODENAME)
        }
        return true
    }
    
    /**
     * Verificar si el dispositivo tiene SDK 35 (Android 15) o superior, o una vista previa de VanillaIceCream
     * @return true si cumple, false en caso contrario
     */
    fun isAndroid15OrLater(): Boolean {
        if (Build.VERSION.SDK_INT < 35) {
            // Below 35, only an SDK 34 build whose codename is at or past VanillaIceCream counts.
            return Build.VERSION.SDK_INT >= 34 && isPreviewAtLeast("VanillaIceCream", Build.VERSION.CODENAME)
        }
        return true
    }
}
