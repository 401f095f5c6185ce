/*
 * Handles the user's answer to the pending-transaction dialog for a subscription. A positive
 * answer re-checks the oldest stored transaction through checkPreviousTransaction. Declining
 * starts the normal interval purchase. A failure shows a canceled-purchase message, noting nothing
 * was charged, that reports to the owner's errorCallback once dismissed.
 */
package c.mpayments.android.flow;


import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class ConfirmationCallback implements OperationContext
{
    final SubscriptionPaymentService owner;

    ConfirmationCallback(SubscriptionPaymentService s)
    {
        owner = s;
    }

    @Override
    public void onSuccess()
    {
        owner.checkPreviousTransaction();
    }

    @Override
    public void onCancel()
    {
        Logger.debug("Continuing with normal purchase flow.");
        owner.startNormalPurchase();
    }

    @Override
    public void onFailure()
    {
        ShowMessageOperation op = new ShowMessageOperation(owner.errorCallback, owner.session);
        op.setTitle(StringResources.getString(owner.activityRef.get(),"purchase_canceled"));
        op.setMessage(StringResources.getString(owner.activityRef.get(),"nothing_charged_note"));

        owner.setCurrentOperation(op);
        op.run();
    }
}
