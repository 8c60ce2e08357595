/*
 * Keeps a final reference to the activity given to its constructor.
 */
package br.com.prilafen.tdjakes.bible.android.bill.ui.helper;

import android.app.Activity;

public class ActivityHolder {

    private final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
