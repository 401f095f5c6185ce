/*
 * Runs after the user picks a subscription interval. On success it shows the processing dialog and
 * converts the chosen period to a day count kept on the owner. It then either runs a test payment
 * or requests subscription instructions, whose result goes to SubscriptionInstructionsCallback. On
 * cancel it builds a response and reports a canceled purchase to the listener.
 */
package c.mpayments.android.flow;

import android.content.Context;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.TestPaymentOperation;
import c.mpayments.android.operation2.GetSubscriptionInstructionOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class ProductChoiceCallback implements OperationContext
{
    final SubscriptionPaymentService owner;

    ProductChoiceCallback(SubscriptionPaymentService s)
    {
        owner = s;
    }

    @Override
    public void onSuccess()
    {
        Logger.debug("Product chosen and payment confirmed.");

        String message =
                StringResources.getString((Context)owner.activityRef.get(),"processing_please_wait")
                        + "\n" + StringResources.getString((Context)owner.activityRef.get(),"processing_subscribing");

        // The cancel listener is attached before the dialog is shown, so pressing back while
        // waiting stops the running operations through SubscriptionProgressCancelListener.
        owner.session.getDialog().setOnCancelListener(owner.cancelListener);
        owner.session.setProcessingMessage(message);
        owner.session.setWaiting(true);
        owner.session.getDialog().show();

        //get subscription days count
        String interval = owner.session.getInterval().getPeriod();

        // Days per period are yearly 365, monthly 30, weekly 7, and anything else 1. buildResponse
        // later reports this as the interval, so a weekly pick yields 7. The period string must be
        // non-null, since equals is called on it.
        if (interval.equals(Constants.INTERVAL_YEARLY))
        {
            owner.subscriptionDays = 365;
        }
        else if (interval.equals(Constants.INTERVAL_MONTHLY))
        {
            owner.subscriptionDays = 30;
        }
        else if (interval.equals(Constants.INTERVAL_WEEKLY))
        {
            owner.subscriptionDays = 7;
        }
        else
        {
            owner.subscriptionDays = 1;
        }

        // Test mode skips the instructions request and hands the result straight to
        // resultCallback, the same handler the real status check uses.
        if (owner.session.getRequest().isTestModeEnabled())
        {
            Operation op = new TestPaymentOperation(owner.resultCallback, owner.session);
            owner.setCurrentOperation(op);
            op.run();
        }
        else
        {
            Operation op =
                    new GetSubscriptionInstructionOperation(owner.instructionsCallback, owner.session);

            owner.setCurrentOperation(op);
            op.run();
        }
    }

    @Override
    public void onFailure()
    {
        Logger.debug("Impossible state.");
    }

    @Override
    public void onCancel()
    {
        Logger.debug("Product choosing operation CANCELED.");

        PurchaseResponse purchaseResponse = owner.buildResponse();

        // listenerRef itself is read without a null check, so setListener must have run first. A
        // listener that has already been collected is simply not notified.
        if (owner.listenerRef.get() != null)
        {
            ((PurchaseListener) owner.listenerRef.get()).onPurchaseCanceled(purchaseResponse);
        }
    }
}
