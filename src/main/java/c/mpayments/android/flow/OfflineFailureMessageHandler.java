/*
 * Completion callback for the failure message of the offline flow. When the message ends with
 * onSuccess, it builds a response from the controller and passes it to onPurchaseFailed. The other
 * two callbacks only log.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.util.Logger;

class OfflineFailureMessageHandler implements OperationContext {

	final PurchaseController owner;

	OfflineFailureMessageHandler(final PurchaseController owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess() {
		PurchaseResponse response = owner.buildPurchaseResponse();

		// If the listener is gone by the time the message closes, the response is built but never
		// delivered.
		if (owner.listenerRef.get() != null) {
			((PurchaseListener) owner.listenerRef.get()).onPurchaseFailed(response);
		}
	}

	@Override
	public void onFailure() {
		Logger.debug("Reached impossible state.");
	}

	@Override
	public void onCancel() {
		Logger.debug("Reached impossible state.");
	}
}
