/*
 * Serves as the callback for a failed payment-condition message. Once that message completes, the
 * listener, if set and still alive, gets onPurchaseFailed with a null response. Failure and cancel
 * only log, because the message is not expected to produce them.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.util.Logger;

class PurchaseFailedCallback implements OperationContext
{
    final SubscriptionPaymentService owner;

    PurchaseFailedCallback(SubscriptionPaymentService s)
    {
        owner = s;
    }

    @Override
    public void onSuccess()
    {
        if (owner.listenerRef != null && owner.listenerRef.get() != null)
        {
            ((PurchaseListener) owner.listenerRef.get()).onPurchaseFailed(null);
        }
    }

    @Override
    public void onFailure()
    {
        Logger.debug("Reached impossible state.");
    }

    @Override
    public void onCancel()
    {
        Logger.debug("Reached impossible state.");
    }
}
