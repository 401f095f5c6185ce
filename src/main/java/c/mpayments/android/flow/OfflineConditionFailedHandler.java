package c.mpayments.android.flow;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.util.Logger;

/**
 * Ends the offline flow after an unmet payment condition has been shown; only onSuccess is
 * expected.
 */
class OfflineConditionFailedHandler implements OperationContext {

	final PurchaseController owner;

	OfflineConditionFailedHandler(final PurchaseController owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess() {
		// The listener is held weakly and may already be gone.
		if (owner.listenerRef != null && owner.listenerRef.get() != null) {
			((PurchaseListener) owner.listenerRef.get()).onPurchaseFailed(owner.buildPurchaseResponse());
		}
	}

	/**
	 * Only onSuccess ends this flow. Failure and cancel are just logged, so in those cases the
	 * listener hears nothing.
	 */
	@Override
	public void onFailure() {
		Logger.debug("Reached impossible state.");
	}

	@Override
	public void onCancel() {
		Logger.debug("Reached impossible state.");
	}
}
