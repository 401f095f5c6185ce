package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;

/**
 * Reports the built response to the listener when a failed-purchase step completes; cancel and
 * failure do nothing.
 */
class FailureMessageCallback implements OperationContext{
	final OneTimePaymentService purchaseController;
	
	FailureMessageCallback(OneTimePaymentService controller){
		purchaseController = controller;
	}
	
	@Override
	public void onSuccess() {
		PurchaseResponse response = purchaseController.buildResponse();
		// The listener is weakly held, so it is checked before being called.
		if(purchaseController.listenerRef.get()!=null)
			purchaseController.listenerRef.get().onPurchaseFailed(response);
	}
	
	@Override
	public void onCancel() {
		
	}
	
	@Override
	public void onFailure() {
		
	}
}
