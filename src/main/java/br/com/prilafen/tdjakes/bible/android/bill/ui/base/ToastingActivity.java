/*
 * Gives subclasses showToast, backed by a ToastHelper that is bound to the activity in onCreate
 * and set to null in onDestroy, so showToast works only between those two callbacks.
 */
package br.com.prilafen.tdjakes.bible.android.bill.ui.base;

import android.app.Activity;
import android.os.Bundle;

import br.com.prilafen.tdjakes.bible.android.bill.ui.helper.ActivityHolder;
import br.com.prilafen.tdjakes.bible.android.bill.ui.helper.ToastHelper;

/**
 * Base activity that can show toast messages to the user.
 */
public abstract class ToastingActivity extends Activity {


    private ToastHelper toaster;

     protected void showToast(String message) {
        toaster.showMessage(message);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
           new ActivityHolder(this);
        	toaster = new ToastHelper(this);
    
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toaster = null;

    }

}
