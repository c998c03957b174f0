package app.callbacks

import android.speech.tts.UtteranceProgressListener
import com.evbevel.auty.activities.MapaActivity

internal class MapaSpeechListener(
    private val activity: MapaActivity
) : UtteranceProgressListener() {

    override fun onStart(utteranceId: String?) {}

    /**
     * TTS callbacks come on a background thread, so UI work is posted back to the main thread.
     */
    override fun onDone(utteranceId: String?) {
        // Al terminar la locución de invitación, se continúa en el hilo de UI.
        if (utteranceId == "ID_INVITACION") {
            activity.runOnUiThread(
                MapUiUpdater(activity, 4)
            )
        }
    }

    override fun onError(utteranceId: String?) {}
}
