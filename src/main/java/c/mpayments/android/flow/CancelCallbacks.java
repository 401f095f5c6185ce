package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.util.Logger;

/**
 * Callbacks that stop the running operations and inform the listener that the purchase was canceled.
 */
class CancelCallbacks implements OperationContext {

    final OneTimePaymentService owner;

    CancelCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {

        // destroy the current operation
        if (owner.getCurrentOperation() != null) {
            owner.getCurrentOperation().stop();
            owner.setCurrentOperation(null);
        }

        // destroy the additional operation, if needed
        if (owner.selectOperation(true) != null) {
            owner.selectOperation(true).stop();
            owner.storeOperation(null, true);
        }

        PurchaseResponse response = this.owner.buildResponse();

        // notify the activity that purchase has been cancelled.
        if (owner.listenerRef.get() != null) {
            owner.listenerRef.get().onPurchaseCanceled(response);
        }
    }

    @Override
    public void onFailure() {
        // Only success is expected from this step.
        Logger.debug("Reached impossible state.");
    }

    @Override
    public void onCancel() {
        Logger.debug("Reached impossible state.");
    }
}
