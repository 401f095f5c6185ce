package c.mpayments.android;

/**
 * Receives the results of one-time purchases and subscriptions.
 */
public interface PurchaseListener {

	public void onPurchaseSuccess(PurchaseResponse response);

	public void onPurchaseCanceled(PurchaseResponse response);

	public void onPurchaseFailed(PurchaseResponse response);

	/**
	 * A pending result can be checked later with checkPendingPurchase or checkPendingSubscription.
	 */
	public void onPurchasePending(PurchaseResponse response);
}
