package br.com.prilafen.tdjakes.Splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.YourAppMainActivity;

/**
 * Shows the R.layout.splash layout. Once the splash timer has completed, the YourAppMainActivity will be loaded,
 * unless finishWithoutMain is set.
 */
public class Splash extends Activity {

    protected boolean running = true;
    protected int splashDelay = 2000;
    public boolean finishWithoutMain = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        BibleUtils.initialize();
        // Thread for displaying the SplashScreen
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Polls in 100 ms steps so clearing running ends the wait early; with
                    // splashDelay 2000 the full wait is 20 ticks.
                    while (running && (waited < splashDelay)) {
                        sleep(100);
                        // A tick that finishes after running was cleared is not counted toward the
                        // delay.
                        if (running) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                        // The finally block runs both after the full wait and after an interrupt,
                        // so the splash always closes. The main screen opens unless
                        // finishWithoutMain is set.
                        finish();

                        if (!finishWithoutMain) {
                            Intent intent = new Intent(getApplicationContext(), YourAppMainActivity.class);
                            startActivity(intent);
                        }
                        interrupt();
                }
            }
        };

           splashThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Back or leaving during the wait ends it without opening the main screen
        finishWithoutMain = true;
        running = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
