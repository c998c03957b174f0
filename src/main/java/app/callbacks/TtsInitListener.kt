/*
 * After the text-to-speech engine reports a successful start, sets its language to Colombian
 * Spanish and attaches MapaSpeechListener for utterance progress; any other status changes
 * nothing.
 */
package app.callbacks

import android.speech.tts.TextToSpeech
import com.evbevel.auty.activities.MapaActivity
import java.util.Locale

class TtsInitListener(private val activity: MapaActivity) : TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            activity.tts.language = Locale("es", "CO")
            activity.tts.setOnUtteranceProgressListener(MapaSpeechListener(activity))
        }
    }
}
