/*
 * Gives subclasses showMessage for long toasts. onCreate constructs an ActivityHolder with this
 * activity and a ToastHelper, and onDestroy clears the helper, so showMessage works only between
 * those two lifecycle calls.
 */
package br.com.prilafen.tdjakes.bible.android.nivbill.ui.base;

import android.app.Activity;
import android.os.Bundle;

import br.com.prilafen.tdjakes.bible.android.nivbill.ui.feedback.ActivityHolder;
import br.com.prilafen.tdjakes.bible.android.nivbill.ui.feedback.ToastHelper;

public abstract class BaseActivity extends Activity {

	private ToastHelper toaster;

	protected void showMessage( String message ) {
		toaster.showLong( message );
	}

	@Override
	protected void onCreate( Bundle s ) {
		super.onCreate( s );
		new ActivityHolder( this );
		toaster = new ToastHelper( this );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		toaster = null;
	}

}
