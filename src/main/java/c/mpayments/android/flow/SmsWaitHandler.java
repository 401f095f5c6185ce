/*
 * Handles the result of sending the purchase SMS in the OneTimePaymentService flow. On success it
 * stores the transaction id and starts two operations side by side: a wait for the reply SMS as
 * the current operation and a transaction status check as the additional one. On failure it stops
 * the current operation and shows a "nothing charged" message. On cancel it stops the current
 * operation and reports to the listener without a message.
 */
package c.mpayments.android.flow;

import android.content.Context;
import android.text.TextUtils;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.CheckTransactionStatusOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operation.WaitSmsOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class SmsWaitHandler implements OperationContext {

    /**
     * Service whose session, operations and transaction store this handler uses.
     */
    final OneTimePaymentService service;


    SmsWaitHandler(final OneTimePaymentService service) {
        this.service = service;
    }


    @Override
    public void onSuccess() {
        String transactionId = service.session.getLastMessage();

        // Stored before any waiting starts, so a later startPurchase finds it through
        // hasPendingTransactions if the flow never finishes.
        service.storeTransactionId(transactionId);

        service.session.getDialog().setCancelable(true);

        // The preferred number is used when it is non-empty; otherwise the plain phone number is
        // used.
        final String phoneNumber = TextUtils.isEmpty(service.session.getStatusResponse().getPreferredPhoneNumber()) ?
                service.session.getStatusResponse().getPhoneNumber() : service.session.getStatusResponse().getPreferredPhoneNumber();

        Logger.log("Expecting SMS message from phone number: " + phoneNumber);

        final Operation waitSmsOperation = new WaitSmsOperation(service.smsReplyCallback, service.session, phoneNumber);
        // The wait is current, so SmsReplyHandler can stop it when the reply arrives.
        service.setCurrentOperation(waitSmsOperation);
        waitSmsOperation.run();

        final String processing = StringResources.getString((Context) service.activityRef.get(), "purchase_wait");

        final Operation checkPurchaseOperation = new CheckTransactionStatusOperation(service.purchaseResultCallback,
                service.session,
                false, processing);
        // Stored as additional, so lifecycle calls pause, resume and recreate it alongside the
        // wait, and ReplyConfirmationHandler can mark it pending.
        service.storeOperation(checkPurchaseOperation, true);
        checkPurchaseOperation.run();
    }


    @Override
    public void onFailure() {
        Logger.log("SMS sending failed.");

        if (service.getCurrentOperation() != null) {
            Logger.log("Stopping current operation...");
            // The controller is cleared before stop(), so the stopped operation no longer holds
            // one while stopping.
            service.getCurrentOperation().setController(null);
            service.getCurrentOperation().stop();
        }

        final ShowMessageOperation showMessageOperation = new ShowMessageOperation(service.failureCallbacks,
                service.session);
        showMessageOperation.setTitle(StringResources.getString((Context) service.activityRef.get(), "purchase_unsuccessfull"));
        showMessageOperation.setMessage(StringResources.getString((Context) service.activityRef.get(), "unable_to_send_sms") + "\n" +
                StringResources.getString((Context) service.activityRef.get(), "nothing_charged_note"));
        // The message replaces the current operation; its result goes to failureCallbacks.
        service.setCurrentOperation(showMessageOperation);
        showMessageOperation.run();
    }


    @Override
    public void onCancel() {
        Logger.log("SMS sending canceled.");

        if (service.getCurrentOperation() != null) {
            Logger.log("Stopping current operation...");
            service.getCurrentOperation().setController(null);
            service.getCurrentOperation().stop();
        }

        // Cancel reports to the listener directly and shows no message.
        final PurchaseResponse response = service.buildResponse();

        if (service.listenerRef.get() != null) {
            service.listenerRef.get().onPurchaseCanceled(response);
        }
    }

}
