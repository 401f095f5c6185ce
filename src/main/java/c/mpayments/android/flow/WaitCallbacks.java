/*
 * Handles the HTML widget step that is shown while a transaction is processed. Success only
 * changes state: it sets the session's processing message, marks an additional status check as
 * pending and clears a widget from the current slot, which leaves the final result to the status
 * check. Failure shows a retry dialog leading to FailureCallbacks, and cancel reports straight to
 * the listener.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operations.ShowHtmlWidgetOperation;
import c.mpayments.android.operation.CheckTransactionStatusOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.StringResources;

/**
 * Callbacks that switch the purchase flow into waiting for the transaction to be processed.
 */
class WaitCallbacks implements OperationContext {

    final OneTimePaymentService owner;

    WaitCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        String message = StringResources.getString(owner.activityRef.get(),
                "processing_please_wait")
                + "\n"
                + StringResources.getString(owner.activityRef.get(), "processing3");
        // The message joins the please-wait text and a second processing line with a newline.
        owner.session.setProcessingMessage(message);

        // The instanceof test is false for null, so an empty additional slot is skipped.
        if (owner.selectOperation(true) instanceof CheckTransactionStatusOperation) {
            // mark pending call
            ((CheckTransactionStatusOperation) owner.additionalOperation).setPending(true);
        }

        // This assigns the field directly rather than through setCurrentOperation and calls no
        // stop(), so the widget is only released from the current slot, and any other current
        // operation stays.
        if (owner.getCurrentOperation() instanceof ShowHtmlWidgetOperation) {
            owner.currentOperation = null;
        }
    }

    @Override
    public void onFailure() {
        ShowMessageOperation showMessageOperation = new ShowMessageOperation(owner.failureCallbacks, owner.session);
        showMessageOperation.setTitle(StringResources.getString(owner.activityRef.get(),
                "purchase_unsuccessfull"));
        showMessageOperation.setMessage(StringResources.getString(owner.activityRef.get(),
                "please_try_again") + "\n" + StringResources.getString(owner.activityRef.get(),
                        "nothing_charged_note"));
        owner.setCurrentOperation(showMessageOperation);
        showMessageOperation.run();
    }

    @Override
    public void onCancel() {
        // The response is built from the owner's state, and the listener is told only if its
        // reference still holds one.
        PurchaseResponse response = owner.buildResponse();
        if (owner.listenerRef.get() != null) {
            owner.listenerRef.get().onPurchaseCanceled(response);
        }
    }
}
