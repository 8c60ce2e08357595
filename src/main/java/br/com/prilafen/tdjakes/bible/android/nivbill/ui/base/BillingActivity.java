/*
 * Runs one in-app purchase with IabHelper. onCreate shows the purchase layout, presets
 * RESULT_CANCELED and starts setup with this activity as listener. A successful setup calls the
 * subclass's startPurchase, which calls launchPurchase. The result comes back through
 * onActivityResult, which the helper turns into onIabPurchaseFinished; that dispatches to the
 * error or success hook and then finishes. onDestroy disposes the helper.
 */
package br.com.prilafen.tdjakes.bible.android.nivbill.ui.base;

import android.content.Intent;
import android.os.Bundle;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.core.trace.log.TraceLog;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

public abstract class BillingActivity extends BaseActivity
		implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

	private IabHelper billingHelper;

	/**
	 * Disposal errors are ignored and the field is cleared either way, so later calls find no
	 * helper.
	 */
	private void disposeHelper() {
		if ( billingHelper != null ) {
			try {
				billingHelper.dispose();
			} catch ( Exception e ) {
				// ignore
			}
		}
		billingHelper = null;
	}

	@Override
	public void onIabSetupFinished( IabResult result ) {
		if ( result.isSuccess() ) {
			TraceLog.logTrace( "In-app Billing set up" + result );
			startPurchase();
		} else {
			TraceLog.logTrace( "Problem setting up In-app Billing: " + result );
			onSetupFailed();
		}
	}

	/**
	 * Request code 123 identifies the purchase result that onActivityResult forwards back to the
	 * helper; if launching throws, no purchase callback follows.
	 */
	protected void launchPurchase( String sku ) {
		try {
			//Prompt the user for purchase
			billingHelper.launchPurchaseFlow( this, sku, 123, this );
		} catch ( Exception e ) {
			// ignore
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		billingHelper.handleActivityResult( requestCode, resultCode, data );
	}

	@Override
	protected void onCreate( Bundle bundle ) {
		super.onCreate( bundle );
		setContentView( R.layout.activity_purchase );
		setResult( RESULT_CANCELED );
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		( billingHelper = new IabHelper(this, base64EncodedPublicKey) ).startSetup( this );
	}

	@Override
	protected void onDestroy() {
		disposeHelper();
		super.onDestroy();
	}

	protected void onPurchaseError( IabResult result ) {
		TraceLog.logTrace( "Error purchasing: " + result );
	}

	protected void onPurchaseSuccess( IabResult result, Purchase purchase ) {
		TraceLog.logTrace( "Item purchased: " + result );
	}

	@Override
	public void onIabPurchaseFinished( IabResult result, Purchase purchase ) {
		// Only a failure or a purchase of the one known SKU reaches a hook. A success for any
		// other SKU reaches neither, and finish() runs in every case.
		if ( result.isFailure() ) {
			onPurchaseError( result );
		} else if ( "br.com.prilafen.nivlive.item.nivlive".equals( purchase.getSku() ) ) {
			onPurchaseSuccess( result, purchase );
		}
		finish();
	}

	protected abstract void onSetupFailed();

	protected abstract void startPurchase();

}
