/*
 * Continues a subscription after the subscribe instructions arrive. On success it saves the
 * transaction id, then starts two operations at once. The SMS send is stored as the owner's
 * additional operation. A status check becomes the current operation and reports to
 * resultCallback. Failure and cancel show a message whose dismissal goes to errorCallback or
 * cancelCallback.
 */
package c.mpayments.android.flow;


import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.CheckTransactionStatusOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operation.SmsSendOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class SubscriptionInstructionsCallback implements OperationContext
{
    final SubscriptionPaymentService owner;

    SubscriptionInstructionsCallback(SubscriptionPaymentService s)
    {
        owner = s;
    }

    @Override
    public void onSuccess()
    {
        // The id is persisted before anything is sent, so if the flow is interrupted, a later
        // startPurchase with pending handling enabled finds it through hasPendingTransactions.
        // getTransactionId() must be non-null.
        String transactionId = owner.session.getStatusResponse().getTransactionId().toString();
        owner.storeTransactionId(transactionId);

        // A non-premium flow is only logged; the SMS is sent regardless.
        if (!owner.session.getStatusResponse().getFlow().equals(Constants.FLOW_PREMIUM))
        {
            Logger.debug("Flow is NOT PREMIUM!. Trying to sent SMS anyway");
        }

        String message =
                StringResources.getString(owner.activityRef.get(),"processing_please_wait")
                        + "\n" + StringResources.getString(owner.activityRef.get(),"processing2");

        owner.session.getDialog().setOnCancelListener(owner.cancelListener);
        owner.session.setProcessingMessage(message);

        // The send is stored in the additional slot so the status check can take the current slot.
        // The progress cancel listener and onPause/onResume still reach it through that slot.
        Operation op = new SmsSendOperation(owner.smsCallback, owner.session, true);

        owner.setOperation(op, true);
        op.run();

        // Once the SMS has started, the processing text switches to the subscription-processing
        // message shown while the status check runs.
        message =
                StringResources.getString(owner.activityRef.get(),"processing_please_wait")
                        + "\n" + StringResources.getString(owner.activityRef.get(),"processing_subscription");

        owner.session.setProcessingMessage(message);

        String dialogMessage = StringResources.getString(owner.activityRef.get(), "purchase_wait");
        // The status check reports to resultCallback, which is also used after checking
        // a pending transaction.
        op = new CheckTransactionStatusOperation(owner.resultCallback, owner.session, true, dialogMessage);

        owner.setCurrentOperation(op);
        op.run();
    }

    @Override
    public void onFailure()
    {
        Logger.debug("Get instructions operation FAILED.");

        String responseTitle = StringResources.getString(owner.activityRef.get(),"subscription_subscribe_failed");
        String responseMessage = StringResources.getString(owner.activityRef.get(),"subscription_init_failed");

        // Only an explicit error status in a present status response changes the text; otherwise
        // the generic subscription init-failure text stays.
        if (owner.session.getStatusResponse() != null)
        {
            if (owner.session.getStatusResponse().getStatus().equals(Constants.STATUS_ERROR))
            {
                responseMessage = StringResources.getString(owner.activityRef.get(),"purchase_init_error_status");
            }
        }

        String message = responseMessage + "\n" + StringResources.getString(owner.activityRef.get(),"nothing_charged_note");

        ShowMessageOperation op = new ShowMessageOperation(owner.errorCallback, owner.session);
        op.setTitle(responseTitle);
        op.setMessage(message);

        owner.setCurrentOperation(op);
        op.run();
    }

    @Override
    public void onCancel()
    {
        Logger.debug("Get instructions operation CANCELED.");

        // The cancel message puts the nothing-charged note on a second line and reports to
        // cancelCallback when dismissed.
        ShowMessageOperation op = new ShowMessageOperation(owner.cancelCallback, owner.session);
        op.setTitle( StringResources.getString(owner.activityRef.get(),"subscription_canceled"));
        op.setMessage(StringResources.getString(owner.activityRef.get(),"subscription_canceled_details") + "\n" + StringResources.getString(owner.activityRef.get(),"nothing_charged_note"));

        owner.setCurrentOperation(op);
        op.run();
    }
}
