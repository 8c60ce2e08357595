package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensGenesisOne() throws Exception {
        Intent launcher = AppRun.launcherIntents().get(0);
        Activity splash = AppRun.start(launcher);
        Activity main = AppRun.next(splash);
        AppRun.waitFor(() -> AppRun.visibleText(main).contains("In the beginning God created"));
        String text = AppRun.visibleText(main);
        System.out.println(text);
        assertTrue(text, text.contains("In the beginning God created the heaven and the earth."));
    }
}
