/*
 * Robolectric tests of app launch and static shortcuts. The first test resolves the package's
 * launch intent, runs MainActivity with a shortcut_action extra, then sends it new intents to show
 * that the field tracks the latest extra and keeps its value when a new intent has none. It also
 * shows that SplashExitListener leaves the splash view GONE. The second test reads the shortcuts
 * XML named by MainActivity's meta-data, rebuilds each shortcut intent from its intent and extra
 * elements, then starts two of them and checks that each one finishes and shows a toast.
 */
package com.cylelia.silentum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.window.SplashScreenView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import splash.SplashExitListener;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Namespace URI for android: attributes; getAttributeValue only finds the shortcut XML's
     * action, targetPackage, targetClass, name and value attributes under this exact URI.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsMainActivityWhichKeepsTheShortcutAction() {
        // Resolved from the manifest's launcher entry; with no such entry this is null and the
        // next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the extra is read before the assertion below.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launch.putExtra("shortcut_action", "silence_1h")).setup();
        MainActivity activity = controller.get();
        assertEquals("silence_1h", activity.shortcutAction);
        // newIntent goes to the same activity instance, so the assertion shows the field is
        // rewritten from the new intent.
        controller.newIntent(new Intent().putExtra("shortcut_action", "restore_sound"));
        assertEquals("restore_sound", activity.shortcutAction);
        // An intent without the extra leaves the earlier value in place, so "restore_sound" is
        // still expected rather than null.
        controller.newIntent(new Intent());
        assertEquals("restore_sound", activity.shortcutAction);

        SplashScreenView splash = new SplashScreenView(activity);
        // The assertion relies on remove() leaving the view with GONE visibility.
        new SplashExitListener().onSplashScreenExit(splash);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void staticShortcutsRunTheirActions() throws Exception {
        // Granting policy access lets the shortcut activities change the interruption filter, as
        // in SilenceJobsTest.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // The shortcuts resource id comes from the android.app.shortcuts meta-data; if it were
        // absent getInt would return 0 and getXml would fail.
        int id = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts");
        Map<String, Intent> intents = new HashMap<>();
        XmlResourceParser xml = app.getResources().getXml(id);
        Intent intent = null;
        // Walks every parse event, but only start tags matter; text, end tags and the rest are
        // skipped.
        for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlResourceParser.START_TAG) {
                continue;
            }
            // Each intent element starts a new Intent, and the extra elements after it attach to
            // that intent, so the XML must list an intent before its extra.
            if (xml.getName().equals("intent")) {
                intent = new Intent(xml.getAttributeValue(ANDROID, "action")).setClassName(
                        xml.getAttributeValue(ANDROID, "targetPackage"), xml.getAttributeValue(ANDROID, "targetClass"));
            } else if (xml.getName().equals("extra")) {
                String action = xml.getAttributeValue(ANDROID, "value");
                // Keyed by the extra's value, e.g. "silence_4h". putExtra returns the same Intent,
                // so the map holds the object built above; two shortcuts with the same value would
                // collapse into one entry.
                intents.put(action, intent.putExtra(xml.getAttributeValue(ANDROID, "name"), action));
            }
        }
        // Five distinct shortcut values are expected in the XML.
        assertEquals(5, intents.size());
        start(intents.get("silence_4h"));
        assertEquals("Silenced: 4 hours", ShadowToast.getTextOfLatestToast());
        start(intents.get("restore_sound"));
        assertEquals("Sound restored", ShadowToast.getTextOfLatestToast());
    }

    void start(Intent intent) throws Exception {
        // Loads the shortcut's targetClass by name; forName throws if the class is absent and
        // asSubclass throws if it is not an Activity.
        Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // A shortcut must do its work and finish during setup, leaving nothing on screen.
        assertTrue(Robolectric.buildActivity(target, intent).setup().get().isFinishing());
    }
}
