/*
 * Shows toast messages through a Context held from construction. Both public methods build the
 * toast through one private helper and differ only in the display length they pass.
 */
package br.com.prilafen.tdjakes.bible.android.nivbill.ui.feedback;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private final Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }


    public void showLong(String message) {
        makeToast(message, Toast.LENGTH_LONG).show();
    }

    public void showShort(String message) {
        makeToast(message, Toast.LENGTH_SHORT).show();
    }

    private Toast makeToast(String message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
