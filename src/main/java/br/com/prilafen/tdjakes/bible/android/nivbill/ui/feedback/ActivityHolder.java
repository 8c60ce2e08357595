/*
 * Holds the Activity passed to its constructor in a final field.
 */
package br.com.prilafen.tdjakes.bible.android.nivbill.ui.feedback;

import android.app.Activity;

public class ActivityHolder {

    private final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
