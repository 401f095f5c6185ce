/*
 * Handles the outcome of switching to the mobile data network. On success it records the
 * transaction id, shows an HTML widget as the current operation and starts a transaction status
 * check in the owner's additional slot, so two operations run side by side. On failure it asks the
 * user to configure the network by hand, and the result goes to the additional-step callbacks. On
 * cancel it shows a nothing-charged dialog unless one is already current.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operations.ShowHtmlWidgetOperation;
import c.mpayments.android.operation.CheckTransactionStatusOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operation.ShowNetworkConfigOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

/**
 * Callbacks for switching to the mobile data network during the purchase flow.
 */
class MobileDataCallbacks implements OperationContext {

    final OneTimePaymentService owner;

    MobileDataCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {

        // remember transaction ID
        String transactionId = this.owner.session.getLastMessage();
        // It is stored so that a later success or failure can remove it again through
        // removeTransactionId.
        this.owner.storeTransactionId(transactionId);

        // display URL in the background
        Operation showUrlOperation = new ShowHtmlWidgetOperation(owner.waitCallbacks, owner.session);
        owner.setCurrentOperation(showUrlOperation);
        showUrlOperation.run();

        // wait transaction to complete
        String waitMessage = StringResources.getString(owner.activityRef.get(),
                "purchase_wait_url_redirect_with_additional_msg");
        // The status check reports to purchaseResultCallback and shows the redirect wait message.
        // It is put into the additional slot (storeOperation with true), so it does not replace
        // the widget held as the current operation.
        CheckTransactionStatusOperation checkTransactionStatusOperation = new CheckTransactionStatusOperation(
                owner.purchaseResultCallback, owner.session, false, waitMessage);
        owner.storeOperation(checkTransactionStatusOperation, true);
        checkTransactionStatusOperation.run();
        
    }
    
    @Override
    public void onFailure() {

        Logger.debug("Failed to set Mobile data network. Notifying user to do it manually.");

        // Success of the manual configuration step continues the transaction through
        // AdditionalStepCallbacks.
        ShowNetworkConfigOperation showNetworkConfigOperation = new ShowNetworkConfigOperation(
                owner.additionalStepCallbacks, owner.session);
        owner.setCurrentOperation(showNetworkConfigOperation);

        showNetworkConfigOperation.run();
    }

    @Override
    public void onCancel() {
        // If a message dialog is already current, a repeated cancel returns without showing a
        // second one.
        if (owner.getCurrentOperation() != null && owner.getCurrentOperation() instanceof ShowMessageOperation) {
            // Message dialog has already been shown, skip.
            return;
        }

        ShowMessageOperation showMessageOperation = new ShowMessageOperation(owner.cancelCallbacks, owner.session);
        showMessageOperation.setTitle(StringResources.getString(owner.activityRef.get(),
                "purchase_canceled"));
        showMessageOperation.setMessage(StringResources.getString(owner.activityRef.get(),
                "nothing_charged_note"));

        owner.setCurrentOperation(showMessageOperation);
        showMessageOperation.run();
    }

}
