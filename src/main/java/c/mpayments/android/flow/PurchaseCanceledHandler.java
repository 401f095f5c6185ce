/*
 * Runs once the purchase-canceled notice is done, and passes a response built by the subscription
 * service to the listener's cancel method.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.util.Logger;

class PurchaseCanceledHandler implements OperationContext {
    
    final SubscriptionPaymentService owner;

    PurchaseCanceledHandler(SubscriptionPaymentService owner){
        this.owner = owner;
    }
    
    @Override
    public void onSuccess() {
        PurchaseResponse response = owner.buildResponse();
        
        // The listener is held weakly and may already be collected, in which case nobody is
        // notified.
        if(owner.listenerRef.get() != null){
            ((PurchaseListener)owner.listenerRef.get()).onPurchaseCanceled(response);
        }
    }

    @Override
    public void onFailure() {
        // This callback is expected to report only completion, so other outcomes are just logged.
        Logger.debug("Reached impossible state.");
    }

    @Override
    public void onCancel() {
        Logger.debug("Reached impossible state.");
    }
}
