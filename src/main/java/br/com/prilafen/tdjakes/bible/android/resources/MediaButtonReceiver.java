/*
 * Handles broadcasts only when their action is the media-button one, pulling out the KeyEvent
 * extra and its key code; any other action, or any exception while reading it, is ignored.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    public MediaButtonReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                KeyEvent event = (KeyEvent)intent
                        .getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                int keycode = event.getKeyCode();
            }
        } catch (Exception e) {
            // a missing key event is ignored
        }
    }
}
