/*
 * Restore screen for one fixed SKU. RestoreBillingActivity runs setup and then calls startRestore,
 * and this class turns the inventory check into the activity result: RESULT_OK only when the item
 * is owned, RESULT_CANCELED otherwise. Setup failure shows a toast and closes. onRestoreError also
 * closes, which covers the failed-query path where the base does not finish.
 */
package br.com.prilafen.tdjakes.bible.android.nivbill.ui;

import android.os.Bundle;

import br.com.prilafen.tdjakes.bible.android.nivbill.ui.base.RestoreBillingActivity;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;

public class RestorePurchaseActivity extends RestoreBillingActivity {

	@Override
	protected void onSetupFailed() {
		showMessage("Sorry buying the item is not available at this current time");
		finish();
	}

	@Override
	protected void startRestore() {
		restorePurchase("br.com.prilafen.nivlive.item.nivlive");
	}

	@Override
	protected void onCreate( Bundle s ) {
		super.onCreate( s );
		setResult( RESULT_CANCELED );
	}

	@Override
	protected void onRestoreSuccess( IabResult result, Inventory purchase ) {
		super.onRestoreSuccess( result, purchase );
		setResult( RESULT_OK );
		finish();
	}

	@Override
	protected void onRestoreError( IabResult result ) {
		super.onRestoreError( result );
		setResult( RESULT_CANCELED );
		finish();
	}

}
