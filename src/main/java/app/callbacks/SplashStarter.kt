/*
 * Runs one splash step chosen by kind. Kind 0 advances to the next image. Any other kind fetches
 * and activates Firebase Remote Config and gives the result to TaskResultHandler along with a
 * SplashNavigationAction.
 */
package app.callbacks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.evbevel.auty.activities.SplashActivity

class SplashStarter(val activity: SplashActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                activity.showNextImage()
            }

            else -> {
                val remoteConfigFetcher = SplashNavigationAction(activity, 1)
                val rc = FirebaseRemoteConfig.getInstance()
                rc.fetchAndActivate()
                    .addOnCompleteListener(TaskResultHandler(activity, remoteConfigFetcher, rc, 1) as OnCompleteListener<Boolean>)
            }
        }
    }
}
