/*
 * Shows toast messages for one Context, fixed at construction; showMessage builds a long-duration
 * toast with the given text and shows it at once.
 */
package br.com.prilafen.tdjakes.bible.android.bill.ui.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper   { 

	private final Context context;

    /**
     * Main constructor. Creates a ToastHelper to notify the user with a {@link android.widget.Toast}.
     * @param context the context to use
     */
    public ToastHelper(Context context) {
            this.context = context;
    }

    /**
     * Shows a message to the user in a toast
     * @param message the message
     */
    public void showMessage(String message) {
            makeToast(message, Toast.LENGTH_LONG).show();
    }

    /**
     * Each call creates a new Toast; none is kept for reuse.
     */
    private Toast makeToast(String message, int duration) {
            return Toast.makeText(context, message, duration);
    }
}
