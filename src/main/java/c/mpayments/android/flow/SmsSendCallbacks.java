/*
 * Handles the result of sending the payment SMS. On success the progress dialog becomes cancelable
 * and waiting for the expected reply begins, with the result going to smsReplyCallback. Both
 * failure and cancel first detach and stop the current operation. On failure an unable-to-send
 * dialog follows, leading to FailureCallbacks, and on cancel a canceled purchase is reported to
 * the listener directly.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operation.WaitSmsOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

/**
 * Callbacks for the SMS sending step.
 */
class SmsSendCallbacks implements OperationContext {

    final OneTimePaymentService owner;

    SmsSendCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {

        // From this point the user may dismiss the dialog while the reply is awaited.
        owner.session.getDialog().setCancelable(true);

        // This needs a status response in the session, and its expected reply is handed to the
        // wait operation.
        WaitSmsOperation waitSmsOperation = new WaitSmsOperation(owner.smsReplyCallback, owner.session,
                owner.session.getStatusResponse().getExpectedReply());
        owner.setCurrentOperation(waitSmsOperation);
        waitSmsOperation.run();

        // The log reads the number and text from the same status response.
        Logger.debug("Message sent to the number '" + owner.session.getStatusResponse().getNumber() + "' with following contents: '"
                + owner.session.getStatusResponse().getText() + "'.");
    }

    @Override
    public void onFailure() {
        Logger.debug("SMS sending failed.");

        // destroy the current operation
        if (owner.getCurrentOperation() != null) {
            Logger.debug("Stopping current operation...");
            // The controller is set to null before stop(), and the stopped operation stays current
            // until it is replaced below.
            owner.getCurrentOperation().setController(null);
            owner.getCurrentOperation().stop();
        }

        // Show a message that sending SMS message has failed.
        ShowMessageOperation showMessageOperation = new ShowMessageOperation(owner.failureCallbacks, owner.session);
        showMessageOperation
                .setTitle(StringResources.getString(owner.activityRef.get(), "purchase_unsuccessfull"));
        showMessageOperation.setMessage(StringResources.getString(owner.activityRef.get(),
                "unable_to_send_sms")
                + "\n" + StringResources.getString(owner.activityRef.get(), "nothing_charged_note"));

        // The failure dialog replaces the stopped send operation as the current operation.
        owner.setCurrentOperation(showMessageOperation);

        showMessageOperation.run();
    }

    @Override
    public void onCancel() {
        Logger.debug("SMS sending canceled.");

        // destroy the current operation
        if (owner.getCurrentOperation() != null) {
            Logger.debug("Stopping current operation...");
            owner.getCurrentOperation().setController(null);
            owner.getCurrentOperation().stop();
        }

        // Cancel does not replace the stopped operation, so it remains the owner's current
        // operation when the listener is told.
        PurchaseResponse response = owner.buildResponse();
        // Notify the activity of canceled transaction.
        if (owner.listenerRef.get() != null) {
            owner.listenerRef.get().onPurchaseCanceled(response);
        }
    }
}
