/*
 * Purchase screen for one fixed SKU. BillingActivity runs setup and then calls startPurchase, and
 * this class turns the outcome into the activity result. It returns RESULT_OK only after a
 * successful purchase and RESULT_CANCELED on error or setup failure. A setup failure also shows a
 * toast and closes the screen.
 */
package br.com.prilafen.tdjakes.bible.android.nivbill.ui;

import android.os.Bundle;

import br.com.prilafen.tdjakes.bible.android.nivbill.ui.base.BillingActivity;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

public class PurchasePassportActivity extends BillingActivity {

	@Override
	protected void onSetupFailed() {
		showMessage("Sorry buying the item is not available at this current time");
		finish();
	}

	@Override
	protected void startPurchase() {
		launchPurchase("br.com.prilafen.nivlive.item.nivlive");
	}


	@Override
	protected void onCreate( Bundle s ) {
		super.onCreate( s );
		setResult( RESULT_CANCELED );
	}

	@Override
	protected void onPurchaseSuccess( IabResult result, Purchase purchase ) {
		super.onPurchaseSuccess( result, purchase );
		setResult( RESULT_OK );
		finish();
	}

	@Override
	protected void onPurchaseError( IabResult result ) {
		super.onPurchaseError( result );
		setResult( RESULT_CANCELED );
		finish();
	}

}
