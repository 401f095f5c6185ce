/*
 * Runs when the failure message dialog is confirmed: it builds the response and, if a listener is
 * still reachable, drops the stored transaction id and reports the purchase as failed. Failure and
 * cancel are not expected from that dialog and are only logged.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.util.Logger;

/**
 * Callbacks that notify the listener of an unsuccessful purchase.
 */
class FailureCallbacks implements OperationContext {
    
    final OneTimePaymentService owner;

    FailureCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {

        PurchaseResponse response = owner.buildResponse();

        // Notify the activity of failed transaction.
        if (owner.listenerRef.get() != null) {
            // The id is removed only when a status response exists and a listener is reachable,
            // and the session's last message serves as the transaction id.
            if (this.owner.session.getStatusResponse() != null) {
                String transactionId = this.owner.session.getLastMessage();
                if (transactionId != null) {
                    owner.removeTransactionId(transactionId);
                } else {
                    Logger.debug("Transaction id is null and cannot be removed.");
                }
            }

            owner.listenerRef.get().onPurchaseFailed(response);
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
