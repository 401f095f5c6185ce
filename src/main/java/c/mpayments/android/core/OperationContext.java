package c.mpayments.android.core;

/**
 * Receives the outcome of an operation.
 */
public interface OperationContext {

	/**
	 * No outcome method carries data. PurchaseCallback adds a pending outcome.
	 */
	public void onSuccess();

	public void onFailure();

	public void onCancel();
}
