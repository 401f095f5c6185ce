/*
 * Handles the reply wait that SmsWaitHandler starts in the OneTimePaymentService flow. When the
 * reply arrives it stops the wait and starts confirming the reply. Cancel dismisses the dialog and
 * shows a cancel message unless a message is already current.
 */
package c.mpayments.android.flow;

import android.content.Context;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ConfirmMTMessageOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.StringResources;

class SmsReplyHandler implements OperationContext {

    /**
     * Service whose session and operations this handler changes.
     */
    final OneTimePaymentService service;


    SmsReplyHandler(final OneTimePaymentService service) {
        this.service = service;
    }

    @Override
    public void onSuccess() {
        // The SMS wait is stopped before the confirm operation takes its place as current.
        if (service.currentOperation != null)
            service.currentOperation.stop();

        // The confirmation result goes to replyConfirmationCallback.
        final Operation operation = new ConfirmMTMessageOperation(service.replyConfirmationCallback, service.session);
        service.setCurrentOperation(operation);
        operation.run();
    }

    @Override
    public void onFailure() {
        // failures are ignored here
    }

    @Override
    public void onCancel() {
        // The dialog is dismissed first, before the check below can return early.
        service.session.getDialog().dismiss();

        // This stops a second message from stacking on one that is already current, for example
        // the failure message from SmsWaitHandler.
        if (service.getCurrentOperation() instanceof ShowMessageOperation) {
            return;
        }

        final ShowMessageOperation showMsgOperation = new ShowMessageOperation(service.cancelCallbacks,
                service.session);
        showMsgOperation.setTitle(StringResources.getString((Context) service.activityRef.get(), "purchase_canceled"));
        showMsgOperation.setMessage(StringResources.getString((Context) service.activityRef.get(), "purchase_has_been_canceled") + "\n" +
                StringResources.getString((Context) service.activityRef.get(), "phone_bill_maybe_charged"));
        service.setCurrentOperation(showMsgOperation);
        // The message's result goes to cancelCallbacks.
        showMsgOperation.run();
    }

}
