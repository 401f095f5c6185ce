package c.mpayments.android.core;

/**
 * Receives the outcome of a transaction status check, which may also still be pending.
 */
public interface PurchaseCallback extends OperationContext {

	/**
	 * The transaction is still open, and its status can be checked again later.
	 */
	public void onPending();
}
