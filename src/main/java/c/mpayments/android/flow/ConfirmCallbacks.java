/*
 * Handles the purchase confirmation step: success sends the confirmation and hands its result to
 * chargeCallbacks, while cancel reports a canceled purchase to the listener.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.SendConfirmationOperation;

/**
 * Callbacks for the purchase confirmation step.
 */
class ConfirmCallbacks implements OperationContext {

    final OneTimePaymentService owner;

    ConfirmCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccess() {

        // The true flag is passed through to SendConfirmationOperation, and its outcome drives
        // ChargeCallbacks.
        Operation confirmOperation = new SendConfirmationOperation(owner.chargeCallbacks, owner.session, true);
        owner.setCurrentOperation(confirmOperation);
        confirmOperation.run();

    }

    @Override
    public void onCancel() {

        PurchaseResponse response = owner.buildResponse();

        if (owner.listenerRef.get() != null) {
            owner.listenerRef.get().onPurchaseCanceled(response); // inform activity that purchase has been canceled
        }

    }
}
