/*
 * Handles the result of the charge step: success moves the flow on to sending the SMS, while
 * failure or cancel builds a response from the owner and reports it to the listener, if the
 * listener reference still holds one.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.SmsSendOperation;

/**
 * Callbacks that start sending the SMS on success.
 */
class ChargeCallbacks implements OperationContext {

    final OneTimePaymentService owner;

    ChargeCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        // The third argument passes whether the session is active, and the send result goes to
        // smsWaitCallback.
        Operation smsSendOperation = new SmsSendOperation(owner.smsWaitCallback, owner.session,
                owner.session.isActive());
        owner.setCurrentOperation(smsSendOperation);
        smsSendOperation.run();
    }

    @Override
    public void onFailure() {
        PurchaseResponse response = owner.buildResponse();

        // Notify the activity of failed transaction.
        if (owner.listenerRef.get() != null) {
            owner.listenerRef.get().onPurchaseFailed(response);
        }
    }

    @Override
    public void onCancel() {
        PurchaseResponse response = owner.buildResponse();

        // Notify the activity of canceled transaction.
        if (owner.listenerRef.get() != null) {
            owner.listenerRef.get().onPurchaseCanceled(response);
        }
    }
}
