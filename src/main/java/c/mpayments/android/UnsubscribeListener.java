package c.mpayments.android;

/**
 * Receives the result of an unsubscribe. The failure code is 1 to 4 for an unmet payment
 * condition, 1000 for a failed status check and 1001 for an SMS that could not be sent.
 */
public interface UnsubscribeListener {

	/**
	 * Success and cancel carry no data. Only failure gets a code.
	 */
	public void onUnsubscribeSuccess();

	public void onUnsubscribeCanceled();

	public void onUnsubscribeFailed(int code);
}
