package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.util.Logger;

/**
 * Completion callback for the unmet-condition message; reports the result code chosen in
 * startPurchase.
 */
class UnsubscribeFailedHandler implements OperationContext {

	final UnsubscribeService owner;

	UnsubscribeFailedHandler(final UnsubscribeService owner) {
		this.owner = owner;
	}

	/**
	 * A payment condition was not met, notify the listener of the failure.
	 */
	@Override
	public void onSuccess() {

		// The listener reference stays null until setUnsubscribeListener is called, so both levels
		// are checked.
		if (this.owner.listenerRef != null && this.owner.listenerRef.get() != null) {
			this.owner.listenerRef.get().onUnsubscribeFailed(
					this.owner.resultCode);
		}
	}

	/**
	 * An impossible state.
	 */
	@Override
	public void onFailure() {
		Logger.debug("Reached impossible state.");
	}

	/**
	 * An impossible state.
	 */
	@Override
	public void onCancel() {
		Logger.debug("Reached impossible state.");
	}
}
