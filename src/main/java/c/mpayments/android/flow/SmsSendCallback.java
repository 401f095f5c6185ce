/*
 * Handles the result of the subscription SMS send, which runs as the owner's additional operation
 * alongside the transaction status check. Success only logs the number and text taken from the
 * status response. Failure stops the status check currently running and replaces it with an error
 * message that reports to errorCallback. Cancel is not expected and only logs.
 */
package c.mpayments.android.flow;

import android.content.Context;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class SmsSendCallback implements OperationContext
{
    final SubscriptionPaymentService owner;

    SmsSendCallback(SubscriptionPaymentService s)
    {
        owner = s;
    }

    @Override
    public void onSuccess()
    {
        Logger.debug("Message sent to the number '"
                + owner.session.getStatusResponse().getNumber()
                + "' with following contents: '" + owner.session.getStatusResponse().getText() + "'.");
    }

    @Override
    public void onFailure()
    {
        Logger.debug("SMS sending failed.");

        // The current operation here is the status check started after the SMS. It is detached
        // from its controller and stopped so it ends before the error message becomes current.
        if (owner.getCurrentOperation() != null)
        {
            Logger.debug("Stopping current operation...");
            owner.getCurrentOperation().setController(null);
            owner.getCurrentOperation().stop();
        }

        ShowMessageOperation op = new ShowMessageOperation(owner.errorCallback, owner.session);
        op.setTitle(StringResources.getString((Context)owner.activityRef.get(), "subscription_subscribe_failed"));
        op.setMessage(StringResources.getString((Context)owner.activityRef.get(),"unable_to_send_sms") + "\n" + StringResources.getString((Context)owner.activityRef.get(),"nothing_charged_note"));

        owner.setCurrentOperation(op);
        op.run();
    }

    @Override
    public void onCancel()
    {
        Logger.debug("Impossible state. SMS sending cannot be canceled.");
    }
}
