/*
 * Lifecycle contract for a payment flow. startPurchase begins it, the on* methods relay the host
 * activity's lifecycle, attach rebinds a new activity and stop ends it.
 */
package c.mpayments.android.flow;

import android.app.Activity;

import c.mpayments.android.PurchaseRequest;

public interface PaymentService {

    public long startPurchase(PurchaseRequest request);

    public void stop();
    
    public void onPause(Activity activity);
    
    public void onDestroy(Activity activity);
    
    public void onResume(Activity activity);
    
    public void onConfigurationChanged(Activity activity);

    public void attach(Activity activity);
}
