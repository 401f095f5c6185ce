/*
 * Handles the result of confirming the reply SMS in the OneTimePaymentService flow. Success
 * removes the stored transaction id outside test mode and reports success. A failed confirmation
 * either marks the running status check as pending or ends the purchase with a failure message.
 * Cancel ends it with a cancel message.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.CheckTransactionStatusOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class ReplyConfirmationHandler implements OperationContext {

    /**
     * Service whose session, operations and listener this handler uses.
     */
    final OneTimePaymentService service;


    ReplyConfirmationHandler(final OneTimePaymentService service) {
        this.service = service;
    }


    @Override
    public void onSuccess() {
        // Test purchases leave the stored transaction ids alone.
        if (!service.session.getRequest().isTestModeEnabled()) {
            String transactionId = service.session.getLastMessage();

            if (transactionId != null)
                service.removeTransactionId(transactionId);
            else
                Logger.log("Transaction id is null and cannot be removed.");
        }

        // The response is built after the id has been removed, and the transaction id is taken
        // from the session's last message.
        final PurchaseResponse response = service.buildResponse();

        if (service.listenerRef.get() != null) {
            service.listenerRef.get().onPurchaseSuccess(response);
        }
    }


    /**
     * An unconfirmed reply leaves the decision to the status check, now marked pending. Where no
     * status check runs, the purchase ends as failed.
     */
    @Override
	public void onFailure() {
        // The additional slot holds the status check that SmsWaitHandler starts beside the SMS
        // wait.
        if (service.selectOperation(true) instanceof CheckTransactionStatusOperation) {
            ((CheckTransactionStatusOperation) service.selectOperation(true)).setPending(true);
            return;
        }

        // This path runs only when no status check is running to settle the outcome.
        service.session.getDialog().dismiss();

        final ShowMessageOperation showMsgOperation = new ShowMessageOperation(service.failureCallbacks,
                service.session);
        showMsgOperation.setTitle(StringResources.getString(service.activityRef.get(), "purchase_unsuccessfull"));
        showMsgOperation.setMessage(StringResources.getString(service.activityRef.get(), "please_try_again") + "\n" +
                StringResources.getString(service.activityRef.get(), "phone_bill_maybe_charged"));
        // The message becomes current, and its result goes to failureCallbacks.
        service.setCurrentOperation(showMsgOperation);
        showMsgOperation.run();
    }


    @Override
    public void onCancel() {
        // Cancel does not stop the additional status check; it only dismisses the dialog and shows
        // the message.
        service.session.getDialog().dismiss();

        final ShowMessageOperation showMsgOperation = new ShowMessageOperation(service.cancelCallbacks,
                service.session);
        showMsgOperation.setTitle(StringResources.getString(service.activityRef.get(), "purchase_canceled"));
        showMsgOperation.setMessage(StringResources.getString(service.activityRef.get(), "purchase_has_been_canceled") + "\n" +
                StringResources.getString(service.activityRef.get(), "phone_bill_maybe_charged"));
        service.setCurrentOperation(showMsgOperation);
        showMsgOperation.run();
    }

}
