/*
 * Routes a one-time purchase once payment instructions arrive, choosing the next operation from
 * the flow value in the session's status response. Each branch builds an operation wired to one of
 * the owner's callbacks, registers it as the owner's current operation and runs it. This lets
 * lifecycle events reach whichever step is active. Failure and cancel of the instructions step end
 * in a message operation that reports to failureCallbacks or cancelCallbacks respectively.
 */
package c.mpayments.android.flow;


import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.EnsureMobileNetworkConnectivityOperation;
import c.mpayments.android.operation.ShowConfirmationDialogOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operation.ShowPinDialogOperation;
import c.mpayments.android.operation.SmsSendOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class PurchaseFlowCallback implements OperationContext
{
    final OneTimePaymentService owner;

    PurchaseFlowCallback(OneTimePaymentService s)
    {
        owner = s;
    }

    @Override
    public void onSuccess()
    {
        // The status response and its flow must be non-null on success, as they are read without
        // checks. Premium, confirmation and SMS are matched case-sensitively. Mobile network and
        // PIN below use equalsIgnoreCase, so a value differing from those constants only in letter
        // case still selects them.
        if (owner.session.getStatusResponse().getFlow().equals(Constants.FLOW_PREMIUM))
        {
            String message =
                    StringResources.getString(owner.activityRef.get(),"processing_please_wait")
                            + "\n" + StringResources.getString(owner.activityRef.get(),"processing2");
            owner.session.setProcessingMessage(message);

            message = StringResources.getString(owner.activityRef.get(),"processing_please_wait")
                            + "\n" + StringResources.getString(owner.activityRef.get(),"processing3");
            owner.session.setProcessingMessage(message);
            // The dialog is made non-cancelable before sending, so back cannot dismiss it while
            // the SMS goes out. The premium flow reports to smsWaitCallback, the plain SMS flow to
            // smsSendCallbacks.
            owner.session.getDialog().setCancelable(false);

            Operation op = new SmsSendOperation(owner.smsWaitCallback, owner.session, owner.session.isActive());
            owner.setCurrentOperation(op);
            op.run();
        }
        else if (owner.session.getStatusResponse().getFlow().equals(Constants.FLOW_CONFIRMATION))
        {
            // The confirmation flow asks the user first, and the answer goes to confirmCallbacks.
            Operation op = new ShowConfirmationDialogOperation(owner.confirmCallbacks, owner.session);
            owner.setCurrentOperation(op);
            op.run();
        }
        else if (owner.session.getStatusResponse().getFlow().equals(Constants.FLOW_SMS))
        {
            String message =
                    StringResources.getString(owner.activityRef.get(),"processing_please_wait")
                            + "\n" + StringResources.getString(owner.activityRef.get(),"processing3");
            owner.session.setProcessingMessage(message);

            owner.session.getDialog().setCancelable(false);

            owner.session.setProcessingMessage(message);

            Operation op = new SmsSendOperation(owner.smsSendCallbacks, owner.session, owner.session.isActive());
            owner.setCurrentOperation(op);
            op.run();
        }
        else if (owner.session.getStatusResponse().getFlow().equalsIgnoreCase(Constants.FLOW_MOBILE_NETWORK))
        {
            // The mobile-network flow first makes sure mobile data is available, reporting to
            // mobileDataCallbacks.
            Operation op = new EnsureMobileNetworkConnectivityOperation(owner.mobileDataCallbacks, owner.session);
            owner.setCurrentOperation(op);
            op.run();
        }
        else if (owner.session.getStatusResponse().getFlow().equalsIgnoreCase(Constants.FLOW_PIN))
        {
            // The PIN flow shows a PIN entry dialog whose result goes to pinCallback.
            Operation op = new ShowPinDialogOperation(owner.pinCallback, owner.session);
            owner.setCurrentOperation(op);
            op.run();
        }
        else
        {
            // Any other flow value ends the purchase with an error message stating nothing was
            // charged, reported to failureCallbacks.
            Logger.debug("Received unhandled FLOW: " + owner.session.getStatusResponse().getFlow() + ". Purchase FAILED.");

            String responseTitle = StringResources.getString(owner.activityRef.get(),"purchase_unsuccessfull");
            String responseMessage =
                    StringResources.getString(owner.activityRef.get(),"purchase_init_error_status") +
                            "\n" + StringResources.getString(owner.activityRef.get(),"nothing_charged_note");

            ShowMessageOperation op = new ShowMessageOperation(owner.failureCallbacks, owner.session);
            op.setTitle(responseTitle);
            op.setMessage(responseMessage);

            owner.setCurrentOperation(op);
            op.run();
        }
    }

    @Override
    public void onFailure()
    {
        Logger.debug("Get instructions operation FAILED.");

        String responseTitle = StringResources.getString(owner.activityRef.get(),"purchase_unsuccessfull");
        String responseMessage = StringResources.getString(owner.activityRef.get(),"purchase_init_fail");

        // Unlike in onSuccess, the status response is null-checked here. Only an explicit error
        // status switches to the error-status text; otherwise the generic init-failure text stays.
        if (owner.session.getStatusResponse() != null)
        {
            if (owner.session.getStatusResponse().getStatus().equals(Constants.STATUS_ERROR))
            {
                responseMessage = StringResources.getString(owner.activityRef.get(),"purchase_init_error_status");
            }
        }

        // Either failure text is followed by the nothing-charged note on a new line.
        String message = responseMessage + "\n" + StringResources.getString(owner.activityRef.get(),"nothing_charged_note");

        ShowMessageOperation op = new ShowMessageOperation(owner.failureCallbacks, owner.session);
        op.setTitle(responseTitle);
        op.setMessage(message);

        owner.setCurrentOperation(op);
        op.run();
    }

    @Override
    public void onCancel()
    {
        Logger.debug("Get instructions operation CANCELED.");

        // A cancel uses cancelCallbacks rather than failureCallbacks, so its dismissal is handled
        // apart from a failure.
        ShowMessageOperation op = new ShowMessageOperation(owner.cancelCallbacks, owner.session);
        op.setTitle( StringResources.getString(owner.activityRef.get(),"purchase_canceled"));
        op.setMessage(StringResources.getString(owner.activityRef.get(),"purchase_has_been_canceled") + "\n" + StringResources.getString(owner.activityRef.get(),"nothing_charged_note"));

        owner.setCurrentOperation(op);
        op.run();
    }
}
