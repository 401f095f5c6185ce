/*
 * Receives the final outcome of a purchase status check and turns it into a listener call. Success
 * and failure stop whatever operations the owner still holds, clear the stored transaction id
 * where the conditions hold, and report the built response, while pending reports without any
 * cleanup. Cancel closes the session dialog, stops a running HTML widget and shows a dialog
 * warning that the bill may be charged, and confirming that dialog leads to CancelCallbacks.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.PurchaseCallback;
import c.mpayments.android.operations.ShowHtmlWidgetOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

/**
 * Callbacks invoked after a purchase in {@link OneTimePaymentService} has completed.
 */
class PurchaseResultCallbacks implements PurchaseCallback {

    final OneTimePaymentService owner;

    PurchaseResultCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {

        // In test mode the stored id is left in place, and otherwise a completed transaction no
        // longer needs its stored id.
        if (!owner.session.getRequest().isTestModeEnabled()) {
            // transaction successfully completed - remove transaction id from records
            String transactionId = this.owner.session.getLastMessage();
            if (transactionId != null) {
                owner.removeTransactionId(transactionId);
            } else {
                Logger.debug("Transaction id is null and cannot be removed.");
            }
        }

        // destroy the current operation
        if (owner.getCurrentOperation() != null) {
            // The operation is stopped and cleared before the listener is called, so no operation
            // outlives the reported result.
            owner.getCurrentOperation().stop();
            owner.setCurrentOperation(null);
        }

        PurchaseResponse response = owner.buildResponse();

        // Notify the activity of successfull transaction.
        if (owner.listenerRef.get() != null) {
            owner.listenerRef.get().onPurchaseSuccess(response);
        }
    }

    @Override
    public void onFailure() {

        // The dialog is dismissed only when at least one operation, current or additional, is
        // still held, and each slot is then stopped and cleared on its own.
        if ((owner.getCurrentOperation() != null) || (owner.selectOperation(true) != null)) {
            
            this.owner.session.dismissDialog();

            // destroy the current operation
            if (owner.getCurrentOperation() != null) {
                Logger.debug("Destroying current operation...");
                owner.getCurrentOperation().stop();
                owner.setCurrentOperation(null);
            }

            // destroy the additional operation, if needed
            if (owner.selectOperation(true) != null) {
                Logger.debug("Destroying additional operation...");
                owner.selectOperation(true).stop();
                owner.storeOperation(null, true);
            }

        }

        PurchaseResponse response = owner.buildResponse();

        // Notify the activity of failed transaction.
        if (owner.listenerRef.get() != null) {
            // As in FailureCallbacks, the id is removed only when a status response is present and
            // a listener is reachable.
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
    public void onCancel() {
        // clean up
        owner.session.getDialog().dismiss();

        // A widget is stopped but stays registered as current, so the message check below does not
        // mistake it for a shown dialog, and it is replaced further down.
        if ((owner.getCurrentOperation() != null) && (owner.getCurrentOperation() instanceof ShowHtmlWidgetOperation)) {
            // destroy the current operation
            owner.getCurrentOperation().stop();
        }

        // If a message dialog is already current, a repeated cancel returns without showing a
        // second one.
        if (owner.getCurrentOperation() != null && owner.getCurrentOperation() instanceof ShowMessageOperation) {
            return;
        }

        // the phone bill may have been charged, display the info to user
        ShowMessageOperation showMessageOperation = new ShowMessageOperation(owner.cancelCallbacks,
        		this.owner.session);
        showMessageOperation.setTitle(StringResources.getString(owner.activityRef.get(),
                "purchase_canceled"));
        // The two strings are joined with a newline, and confirming the dialog reaches
        // CancelCallbacks, which also stops and clears the additional operation.
        showMessageOperation.setMessage(StringResources.getString(owner.activityRef.get(),
                "purchase_has_been_canceled")
                + "\n"
                + StringResources.getString(owner.activityRef.get(), "phone_bill_maybe_charged"));

        owner.setCurrentOperation(showMessageOperation);
        showMessageOperation.run();

    }

    @Override
    public void onPending() {

        // Pending leaves the operations and the stored ids untouched.
        PurchaseResponse response = owner.buildResponse();

        // Notify the activity of pending transaction.
        if (owner.listenerRef.get() != null) {
            owner.listenerRef.get().onPurchasePending(response);
        }
    }

}
