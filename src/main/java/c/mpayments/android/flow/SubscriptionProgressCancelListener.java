/*
 * Cancel listener for the subscription progress dialog. Pressing back stops the owner's current
 * operation and, if one is set, the additional SMS send running alongside it. A stopped status
 * check is also reported to resultCallback as canceled.
 */
package c.mpayments.android.flow;

import android.content.DialogInterface;

import c.mpayments.android.operation.CheckTransactionStatusOperation;
import c.mpayments.android.util.Logger;

class SubscriptionProgressCancelListener implements DialogInterface.OnCancelListener
{
    final SubscriptionPaymentService owner;

    SubscriptionProgressCancelListener(SubscriptionPaymentService s)
    {
        owner = s;
    }

    public void onCancel(DialogInterface dialog)
    {
        Logger.debug("User canceled payment by pressing 'back' on the progress dialog.");

        if (owner.getCurrentOperation() != null)
        {
            owner.getCurrentOperation().stop();

            // A stopped status check reports nothing, so its cancel is reported here.
            if (owner.getCurrentOperation() instanceof CheckTransactionStatusOperation)
            {
                owner.resultCallback.onCancel();
            }
        }

        // The additional slot is stopped whether or not a current operation existed.
        if (owner.getOperation(true) != null)
        {
            owner.getOperation(true).stop();
        }
    }
}
