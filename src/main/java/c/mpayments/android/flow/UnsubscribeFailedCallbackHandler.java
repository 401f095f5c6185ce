package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.util.Logger;

/**
 * Completion callback for unsubscribe failure messages; reports whatever result code was last set.
 */
class UnsubscribeFailedCallbackHandler implements OperationContext{

	final UnsubscribeService owner;

	UnsubscribeFailedCallbackHandler(final UnsubscribeService owner) {
		this.owner = owner;
	}

	/**
	 * The unsubscribe failed, notify the listener with the result code.
	 */
	@Override
	public void onSuccess() {
        // The listener reference stays null until setUnsubscribeListener, so both levels are
        // checked.
        if (this.owner.listenerRef != null && this.owner.listenerRef.get() != null) {
            this.owner.listenerRef.get().onUnsubscribeFailed(this.owner.resultCode);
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
