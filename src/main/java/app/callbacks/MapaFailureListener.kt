/*
 * Reacts to failed Firebase tasks on MapaActivity, picking the reaction from the integer action
 * given at construction rather than from the exception. Codes 1 and 5 log the error and show a
 * message, codes 3 and 5 check first that the activity is still alive, and the rest reset UI
 * state. Code 0 starts a fallback read whose own failure is handled by a new instance with code 3.
 */
package app.callbacks

import app.helpers.AppHelper
import app.helpers.Messages
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.MapaActivity

class MapaFailureListener(
    private val mapaActivity: MapaActivity,
    private val action: Int
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        when (action) {
            0 -> {
                // Fallback read of up to 300 Histories documents for the demand analysis; if it
                // fails too, code 3 resets the stats, so the chain stops after one extra attempt.
                mapaActivity.db.collection("Histories").limit(300L).get()
                    .addOnSuccessListener { snapshot -> mapaActivity.updateDemandAnalysis(snapshot) }
                    .addOnFailureListener(MapaFailureListener(mapaActivity, 3))
            }
            1 -> {
                // Skipped once the activity is destroyed or finishing, so no message is shown on a
                // closing screen.
                if (!mapaActivity.isDestroyed && !mapaActivity.isFinishing) {
                    AppHelper.logger.logError("MapaActivity", exception)
                    Messages.showError("No pudimos guardar. Intenta de nuevo.", mapaActivity)
                }
            }
            2 -> {
                mapaActivity.swipeRefresh.isRefreshing = false
            }
            3 -> {
                if (!mapaActivity.isDestroyed && !mapaActivity.isFinishing) {
                    mapaActivity.resetDemandStats()
                }
            }
            4 -> {
                mapaActivity.speak("No pude cargar tu lugar favorito.", "ID_INFO")
            }
            5 -> {
                if (!mapaActivity.isDestroyed && !mapaActivity.isFinishing) {
                    AppHelper.logger.logError("MapaActivity", exception)
                    Messages.showError("No pudimos eliminar. Intenta de nuevo.", mapaActivity)
                }
            }
            else -> {
                // Any action other than 0 to 5 lands here and clears both saved-place cards by
                // binding null.
                mapaActivity.bindPlaceCard("casa", null)
                mapaActivity.bindPlaceCard("trabajo", null)
            }
        }
    }
}
