package c.mpayments.android.flow;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.util.Logger;

/**
 * Completion callback for the cancel message: stops the running operations, then the listener
 * gets onPurchaseCanceled.
 */
class OfflineCancelMessageHandler implements OperationContext {

	final PurchaseController owner;

	OfflineCancelMessageHandler(final PurchaseController owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess() {
		// stop the current operation
		if (owner.getCurrentOperation() != null) {
			// The slot is cleared after stop() so a later check of the current operation finds
			// nothing to stop again.
			owner.getCurrentOperation().stop();
			owner.setCurrentOperation(null);
		}

		// stop the additional operation, if needed
		if (owner.pendingOperation != null) {
			owner.pendingOperation.stop();
			owner.setOperation(null, true);
		}

		// The response is built only after both operations have been stopped. The listener is
		// notified only if its reference still holds one.
		PurchaseResponse response = owner.buildPurchaseResponse();

		if (owner.listenerRef.get() != null) {
			((PurchaseListener) owner.listenerRef.get()).onPurchaseCanceled(response);
		}
	}

	@Override
	public void onFailure() {
		// Only success is expected from this step.
		Logger.debug("Reached impossible state.");
	}

	@Override
	public void onCancel() {
		// Cancel is not an expected outcome of the cancel message, so it is only logged.
		Logger.debug("Reached impossible state.");
	}
}
