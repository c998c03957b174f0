/*
 * Logs Task failures through the shared logger under a tag chosen by the integer given at
 * construction. Values 1 to 3 use PagoWompiManager, 4, 5 and 10 use FIRESTORE_GRUA, 0 uses
 * MAP_RESERVA and 9 uses FIRESTORE. Values 6 to 8 use FIRESTORE_MUDANZA.
 */
package app.callbacks

import app.helpers.AppHelper
import com.google.android.gms.tasks.OnFailureListener

class ErrorLogListener(val value: Int) : OnFailureListener {
    override fun onFailure(it: Exception) {
        when (value) {
            0 -> {
                AppHelper.logger.logError("MAP_RESERVA", it)
            }
            1 -> {
                AppHelper.logger.logError("PagoWompiManager", it)
            }
            2 -> {
                AppHelper.logger.logError("PagoWompiManager", it)
            }
            3 -> {
                AppHelper.logger.logError("PagoWompiManager", it)
            }
            4 -> {
                AppHelper.logger.logError("FIRESTORE_GRUA", it)
            }
            5 -> {
                AppHelper.logger.logError("FIRESTORE_GRUA", it)
            }
            6 -> {
                AppHelper.logger.logError("FIRESTORE_MUDANZA", it)
            }
            7 -> {
                AppHelper.logger.logError("FIRESTORE_MUDANZA", it)
            }
            8 -> {
                AppHelper.logger.logError("FIRESTORE_MUDANZA", it)
            }
            9 -> {
                AppHelper.logger.logError("FIRESTORE", it)
            }
            10 -> {
                AppHelper.logger.logError("FIRESTORE_GRUA", it)
            }
            else -> {
                // Any value outside 0 to 10, negative ones included, ends up here, so it still
                // logs, but under FIRESTORE_MUDANZA.
                AppHelper.logger.logError("FIRESTORE_MUDANZA", it)
            }
        }
    }
}
