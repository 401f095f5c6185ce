/*
 * Tells the unsubscribe listener that the user canceled, once the canceled notice has been
 * dismissed.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.util.Logger;

class UnsubscribeCanceledHandler implements OperationContext {
    
    final UnsubscribeService owner;

    UnsubscribeCanceledHandler(UnsubscribeService owner){
        this.owner = owner;
    }
    
    @Override
    public void onSuccess() {
        // Both the reference and the activity it points to are checked, since the listener may
        // never have been set or may already be collected.
        if (this.owner.listenerRef != null && this.owner.listenerRef.get() != null) {
            this.owner.listenerRef.get().onUnsubscribeCanceled();
        }
    }

    @Override
    public void onFailure() {
        // This callback is expected to report only completion, so other outcomes are just logged.
        Logger.debug("Reached impossible state.");
    }

    @Override
    public void onCancel() {
        Logger.debug("Reached impossible state.");
    }
}
