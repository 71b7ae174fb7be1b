/*
 * Boots the app from its launcher intent against Backend's local server and prints what the screen
 * after the splash shows. The launcher class is looked up through the package manager, not named.
 * After it is built, the main looper is advanced three seconds of fake time so delayed work posted
 * by the splash runs. The activity it started is then built from that same intent. Backend.stop
 * sits in finally so the server is shut down even when a lookup or build throws.
 */
package com.talralor.tianjinpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, against the back-end stand-in on 127.0.0.1:
 * the launcher activity, then, once the splash has run out, what the login screen shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws if the named class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            // If the splash has started nothing by then, next is null and the lookup below throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Drains what the new screen posted during setup before its views are read.
            shadowOf(Looper.getMainLooper()).idle();
            // isFinishing shows whether the splash closed itself after handing over.
            System.out.println("screen: " + screen.getClass().getName() + " (splash finished: " + splash.isFinishing() + ")");
            System.out.println("version: " + ((TextView) screen.findViewById(R.id.version_tv)).getText());
            System.out.println("certificate: " + ((TextView) screen.findViewById(R.id.txv_user)).getText());
        } finally {
            Backend.stop();
        }
    }
}
