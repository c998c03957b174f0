/*
 * Releases an alert sound player when it finishes playing and clears the owning activity's
 * reference to it. The mode decides which trip activity class the stored activity is cast to, and
 * which field or setter is cleared.
 */
package app.callbacks;

import android.media.MediaPlayer;

import androidx.appcompat.app.AppCompatActivity;

import com.evbevel.auty.activities.MapTripActivity;
import com.evbevel.auty.activities.MapTripGruaActivity;
import com.evbevel.auty.activities.MapTripMudanzaActivity;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final /* synthetic */ int mode;
    public final /* synthetic */ AppCompatActivity activity;

    public /* synthetic */ MediaCompletionListener(AppCompatActivity appCompatActivity, int i) {
        this.mode = i;
        this.activity = appCompatActivity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        AppCompatActivity appCompatActivity = this.activity;
        // The activity must match the mode: 0 needs a MapTripActivity, 1 a MapTripGruaActivity,
        // and any other value a MapTripMudanzaActivity; a mismatch throws ClassCastException here.
        switch (mode) {
            case 0: {
                int i = MapTripActivity.INITIAL_STATUS;
                // The player is released before the reference is cleared, so afterwards the
                // activity holds null rather than a released player that can no longer play.
                mediaPlayer.release();
                ((MapTripActivity) appCompatActivity).setAlertPlayer(null);
                return;
            }
            case 1: {
                int i = MapTripGruaActivity.DEFAULT_ZERO;
                mediaPlayer.release();
                ((MapTripGruaActivity) appCompatActivity).alertPlayer = null;
                return;
            }
            default: {
                mediaPlayer.release();
                ((MapTripMudanzaActivity) appCompatActivity).mediaPlayer = null;
                return;
            }
        }
    }
}
