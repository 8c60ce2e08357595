/*
 * Runs every launcher activity as a device would and follows the chain of activities each one
 * starts, giving each screen five seconds to start another. When none starts in time, it prints
 * the last screen's class, its launcher and its visible text. There is no assertion, so only an
 * exception fails it.
 */
package br.com.prilafen.tdjakes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches each launcher activity of the manifest as Android
 * would, follows the activities it opens (the splash passes) and prints the visible text of the
 * screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        for (Intent launcher : AppRun.launcherIntents()) {
            Activity[] shown = {AppRun.start(launcher)};
            Intent[] next = new Intent[1];
            while (AppRun.waitFor(() -> (next[0] = shadowOf(shown[0]).getNextStartedActivity()) != null, 5000)) {
                shown[0] = AppRun.start(next[0]);
            }
            System.out.println("== " + shown[0].getClass().getSimpleName() + " (launcher " + launcher.getComponent().getClassName() + ")");
            System.out.println(AppRun.visibleText(shown[0]));
        }
    }
}
