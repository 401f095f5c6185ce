/*
 * Receives the final outcome of a subscription payment. Success and pending build a response and
 * pass it straight to the listener, and success first drops the stored transaction ID. Failure and
 * cancel instead show a message whose callback reports to the listener afterward. Each message
 * operation is made the service's current operation before it runs.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.PurchaseCallback;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.StringResources;

class SubscriptionResultHandler implements PurchaseCallback {

	final SubscriptionPaymentService owner;
	
	SubscriptionResultHandler(SubscriptionPaymentService owner){
		this.owner = owner;
	}
	
    @Override
    public void onSuccess() {
    	
    	/**
    	 * The transaction is no longer pending: remove its stored ID, except in test mode.
    	 */
    	if(!owner.session.getRequest().isTestModeEnabled()){
    		// The last message holds the ID that was polled, in both the subscribe flow and the
    		// pending check.
    		owner.removeTransactionId(owner.session.getLastMessage());
    	}
        
        // The response is built only after the ID has been removed, so it reflects the finished
        // state.
        PurchaseResponse response = owner.buildResponse();
        
        if(owner.listenerRef.get() != null){
            ((PurchaseListener)owner.listenerRef.get()).onPurchaseSuccess(response);
        }

    }
    
    @Override
    public void onFailure() {
        // The error callback reports the failure to the listener after the user dismisses this
        // message.
        ShowMessageOperation operation = new ShowMessageOperation(owner.errorCallback, owner.session);
        
		operation.setTitle(StringResources.getString(owner.activityRef.get(), "subscription_subscribe_failed"));
		operation.setMessage(StringResources.getString(owner.activityRef.get(), "subscription_fail_generic"));
	
		// Made current before it runs, so lifecycle events reach the message and not the finished
		// status check.
		owner.setCurrentOperation(operation);
		operation.run();
    }
    
    @Override
    public void onCancel() {
        
        // The progress dialog is closed first so that the cancel notice is not shown behind it.
        owner.session.getDialog().dismiss();
        
        ShowMessageOperation operation = new ShowMessageOperation(owner.cancelCallback,
				owner.session);
        
        operation.setTitle(StringResources.getString(owner.activityRef.get(), "subscription_canceled"));
        // Tells the user the subscription may still have gone through.
        operation.setMessage(StringResources.getString(owner.activityRef.get(), "subscription_maybe_subscribed"));
        
        owner.setCurrentOperation(operation);
        
        operation.run();
    }

    @Override
    public void onPending() {
        // A pending result keeps the stored transaction ID, so a later check can poll it again.
        PurchaseResponse response = owner.buildResponse();
        
        if(owner.listenerRef.get() != null){
            ((PurchaseListener)owner.listenerRef.get()).onPurchasePending(response);
        }
    }
}
