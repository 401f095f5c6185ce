/*
 * Receives the status-check outcome of an unsubscribe. Success notifies the listener directly.
 * Failure and cancel show a message whose callback reports afterward, and each message is
 * registered as the service's current operation before it runs.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.PurchaseCallback;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.StringResources;

class UnsubscribeResultHandler implements PurchaseCallback {

	final UnsubscribeService owner;

	UnsubscribeResultHandler(final UnsubscribeService owner) {
		this.owner = owner;
	}
	
	@Override
	public void onSuccess() {
        // With no listener set, or a collected one, success is silent.
        if (this.owner.listenerRef != null && this.owner.listenerRef.get() != null) {
            this.owner.listenerRef.get().onUnsubscribeSuccess();
        }
	}

	@Override
	public void onFailure() {
		// The code 1000 marks an already-unsubscribed failure. The failed callback passes it on to
		// the listener.
		this.owner.resultCode = 1000;
		
        ShowMessageOperation operation = new ShowMessageOperation(this.owner.failedCallback,
				this.owner.purchaseSession);
		
        operation.setTitle(StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe_failed"));
		operation.setMessage(StringResources.getString(this.owner.activityRef.get(), "subscription_already_unsubscribed"));
	
		UnsubscribeService.assignOperation(this.owner, operation);
		
		operation.run();
	}

	/**
	 * A pending unsubscribe result triggers no message and no listener call.
	 */
	@Override
	public void onPending() {

	}

	@Override
	public void onCancel() {
		// The progress dialog is dismissed before the canceled notice is shown.
		this.owner.purchaseSession.getDialog().dismiss();
		
		ShowMessageOperation operation = new ShowMessageOperation(this.owner.canceledCallback,
				this.owner.purchaseSession);
		
		operation.setTitle(StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe_canceled"));
		// Tells the user the subscription may still be active.
		operation.setMessage(StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe_maybe_subscribed"));
		
		UnsubscribeService.assignOperation(this.owner, operation);
		
		operation.run();
	}
}
