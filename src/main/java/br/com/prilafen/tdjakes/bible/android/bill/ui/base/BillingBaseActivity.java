/*
 * Base activity that connects to in-app billing and checks whether the noads purchase is owned.
 * onCreate builds the IabHelper and starts setup; onIabSetupFinished calls the subclass's
 * onSetupSucceeded or onSetupFailed, and the subclass then calls restorePurchase. The inventory
 * callback sets premium, calls onItemRestored or onInventoryError, and finishes the activity.
 */
package br.com.prilafen.tdjakes.bible.android.bill.ui.base;

import android.content.Intent;
import android.os.Bundle;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.core.debug.log.DebugLog;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingBaseActivity extends ToastingActivity implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener { 
    /**
     * Created in onCreate and cleared by disposeHelper, so restorePurchase and onActivityResult
     * must run between those two points.
     */
    private IabHelper billingHelper;

	/**
	 * True only after a successful query that held the noads purchase; it stays false on any
	 * failure.
	 */
	boolean premium = false;
	/**
	 * The null check and clearing make a second call do nothing; an exception from dispose is
	 * dropped so the reference is still cleared.
	 */
	private void disposeHelper() {
		if (billingHelper != null) {
            try {
                billingHelper.dispose();
              }catch (Exception e) {
              }
          billingHelper = null;
        }
	}
	@Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            DebugLog.logDebug("In-app Billing set up" + result);
            onSetupSucceeded();
        } else {
            DebugLog.logDebug("Problem setting up In-app Billing: " + result);
            onSetupFailed();
        }
    }
    
   

    /**
     * Hands the query to the helper with inventoryListener as the callback. That listener always
     * looks up the noads product, whatever productId is passed.
     */
    protected void restorePurchase(String productId){
        DebugLog.logDebug("Entrei para o restorepurchade: " + productId);
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(productId);
         try {
        	billingHelper.queryInventoryAsync(inventoryListener);
 	 } catch (Exception ex) {}
    }
	/**
	 * Forwards purchase-flow results to the helper; billingHelper must still be non-null here.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Called when Activity is first created.
     * Shows the purchase layout and starts the billing setup.
     *
     * @see Activity#onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	 setContentView(R.layout.activity_purchase);
         setResult(RESULT_CANCELED);
         String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
         billingHelper = new IabHelper(this, base64EncodedPublicKey);
         billingHelper.startSetup((IabHelper.OnIabSetupFinishedListener) this);
    }
   
    
    @Override
    protected void onDestroy() {
    	disposeHelper();
        super.onDestroy();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        		 DebugLog.logDebug("Query inventory finished.");
                if (result.isFailure()) {
                	 DebugLog.logDebug("Failed to query inventory: " + result);
                	 onInventoryError(result);
                	return;
                }else{
                 DebugLog.logDebug("Query inventory was successful:" + result);
                 DebugLog.logDebug("Query inventory was successful inv:" + inventory);
                 // does the user have the premium upgrade?
                 
                 Purchase neverAdsPurchase = inventory.getPurchase("br.com.prilafen.nivlive.item.noads");
                 premium = (neverAdsPurchase != null );
                
                // A successful query without the purchase also goes to onInventoryError, with a
                // result whose isSuccess is true; the shown subclasses then set RESULT_CANCELED
                // and finish.
                if(!premium){
                	onInventoryError(result);
                    DebugLog.logDebug("Usuário não é premium: " + result); 
                }else{
                	onItemRestored(result, inventory);
                }
                DebugLog.logDebug("User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
                // Runs on both branches, so every completed query closes the activity.
                finish();
        	}
    
        }
	

		
    };


	protected void onInventoryError(IabResult result) {
		DebugLog.logDebug("Error Restoring: " + result);
        
	}

	/**
	 * Same steps as inventoryListener, for when this activity itself is passed as the query
	 * listener.
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		DebugLog.logDebug("Query inventory finished.");
		if (result.isFailure()) {
			DebugLog.logDebug("Failed to query inventory: " + result);
			onInventoryError(result);
			return;
		}
		DebugLog.logDebug("Query inventory was successful:" + result);
		DebugLog.logDebug("Query inventory was successful inv:" + inventory);
		// does the user have the premium upgrade?
		premium = inventory.getPurchase("br.com.prilafen.nivlive.item.noads") != null;
		if (!premium) {
			onInventoryError(result);
			DebugLog.logDebug("Usuário não é premium: " + result);
		} else {
			onItemRestored(result, inventory);
		}
		DebugLog.logDebug("User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
		finish();
	}

	protected void onItemRestored(IabResult rl, Inventory inventory) {
		DebugLog.logDebug("Item Restored: " + rl);
        
	}
	
	protected abstract void onSetupFailed();
     
	
	/**
	 * Subclasses start restorePurchase from here, after setup has succeeded.
	 */
	protected abstract void onSetupSucceeded();
          
      
}
