/*
 * Once the failure message completes, builds a response from the owning service and passes it to
 * the listener's onPurchaseFailed, if the listener is still referenced; cancel and failure do
 * nothing.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;

class FailureMessageCallback implements OperationContext{
	final OneTimePaymentService owner;
	
	FailureMessageCallback(OneTimePaymentService controller){
		owner = controller;
	}
	
	@Override
	public void onSuccess() {
		PurchaseResponse response = owner.buildResponse();
		if(owner.listenerRef.get()!=null)
			owner.listenerRef.get().onPurchaseFailed(response);
	}
	
	@Override
	public void onCancel() {
		
	}
	
	@Override
	public void onFailure() {
		
	}
}
