package splash;

import android.window.SplashScreen;
import android.window.SplashScreenView;

/**
 * Removes the system splash view as soon as the splash screen exits, with no exit animation.
 */
public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    @Override
    public final void onSplashScreenExit(SplashScreenView view) {
        view.remove();
    }
}
