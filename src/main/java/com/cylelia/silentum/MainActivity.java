/*
 * Keeps the latest shortcut_action extra, from the launching intent and from any intent delivered
 * later. On API 31 and above, it installs an exit-animation listener on the system splash screen.
 */
package com.cylelia.silentum;

import splash.SplashExitListener;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.window.SplashScreen;

import host.HostActivity;

public final class MainActivity extends HostActivity {
    public static final int INITIAL_VALUE;
    public final String channelName = "com.cylelia.silentum/platform";
    public String shortcutAction;

    static {
        INITIAL_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // getSplashScreen exists only from API 31.
        if (Build.VERSION.SDK_INT >= 31) {
            SplashScreen splashScreen = getSplashScreen();
            splashScreen.setOnExitAnimationListener(new SplashExitListener());
        }
        Intent intent = getIntent();
        // A missing launch intent or extra leaves the action null.
        this.shortcutAction = intent != null ? intent.getStringExtra("shortcut_action") : null;
        super.onCreate(bundle);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        String stringExtra = intent.getStringExtra("shortcut_action");
        // A new intent without the extra keeps the previously recorded action.
        if (stringExtra != null) {
            this.shortcutAction = stringExtra;
        }
    }
}
