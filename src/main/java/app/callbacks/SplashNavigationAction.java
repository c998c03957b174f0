/*
 * Wraps two splash screen startup steps as Kotlin functions. One schedules the next step after a
 * 2000 ms delay; the other picks the first real screen and leaves the splash. The destination
 * depends on login state first and on a stored onboarding flag second.
 */
package app.callbacks;

import android.content.Intent;

import com.evbevel.auty.activities.MainActivity;
import com.evbevel.auty.activities.MapaActivity;
import com.evbevel.auty.activities.OnboardingActivity;
import com.evbevel.auty.activities.SplashActivity;
import com.evbevel.auty.provider.AuthManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SplashNavigationAction implements Function0 {
    public final /* synthetic */ int mode;
    public final /* synthetic */ SplashActivity activity;

    public /* synthetic */ SplashNavigationAction(SplashActivity splashActivity, int i) {
        this.mode = i;
        this.activity = splashActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (mode) {
            case 0: {
                SplashActivity splashActivity = this.activity;
                // Posting on the activity's own handler delays the next step by 2000 ms; what
                // happens then is defined by SplashStarter with mode 1.
                splashActivity.handler.postDelayed(new SplashStarter(splashActivity, 1), 2000L);
                return Unit.INSTANCE;
            }
            default: {
                SplashActivity splashActivity = this.activity;
                Intent intent;
                if (((AuthManager) splashActivity.lazyInitializer.getValue()).isLoggedIn()) {
                    intent = new Intent(splashActivity, MapaActivity.class);
                    intent.setFlags(268468224);
                } else if (!splashActivity.getSharedPreferences("auty_prefs", 0).getBoolean("onboarding_done", false)) {
                    intent = new Intent(splashActivity, OnboardingActivity.class);
                } else {
                    intent = new Intent(splashActivity, MainActivity.class);
                }
                splashActivity.startActivity(intent);
                splashActivity.overridePendingTransition(2130771980, 2130771981);
                // finish() after startActivity takes the splash off the back stack, so pressing
                // Back on the next screen does not return here.
                splashActivity.finish();
                return Unit.INSTANCE;
            }
        }
    }
}
