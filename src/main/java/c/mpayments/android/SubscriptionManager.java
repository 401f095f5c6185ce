package c.mpayments.android;

import android.content.Context;

/**
 * The app's entry to subscriptions: it registers the listeners and starts the subscribe,
 * unsubscribe and pending-subscription flows in BillingActivity.
 */
public class SubscriptionManager {

	/**
	 * Static and separate from PurchaseManager's fields, so setting a listener or flag here does
	 * not set the other.
	 */
	private static PurchaseListener purchaseListener = null;
	private static UnsubscribeListener unsubscribeListener = null;
	private static boolean pendingTransactionHandlingEnabled = false;
	/**
	 * Static, so it stays in effect until it is set again.
	 */
	private static String info = null;

	public static PurchaseListener getPurchaseListener() {
		return purchaseListener;
	}

	public static void setPurchaseListener(PurchaseListener listener) {
		purchaseListener = listener;
	}

	public static UnsubscribeListener getUnsubscribeListener() {
		return unsubscribeListener;
	}

	public static void setUnsubscribeListener(UnsubscribeListener listener) {
		unsubscribeListener = listener;
	}

	public static boolean isPendingTransactionHandlingEnabled() {
		return pendingTransactionHandlingEnabled;
	}

	public static void setPendingTransactionHandlingEnabled(boolean enabled) {
		pendingTransactionHandlingEnabled = enabled;
	}

	/**
	 * The text of the intervals dialog's info button; empty or null shows no info button.
	 */
	public static String getInfo() {
		return info;
	}

	public static void setInfo(String text) {
		info = text;
	}

	public static void subscribe(Context context, PurchaseRequest request) {
		// All three flows go through PurchaseManager.start, so a non-activity context also gets a
		// new task.
		PurchaseManager.start(context, BillingActivity.FLOW_SUBSCRIBE, request);
	}

	public static void unsubscribe(Context context, PurchaseRequest request) {
		PurchaseManager.start(context, BillingActivity.FLOW_UNSUBSCRIBE, request);
	}

	public static void checkPendingSubscription(Context context, PurchaseRequest request) {
		PurchaseManager.start(context, BillingActivity.FLOW_CHECK_PENDING_SUBSCRIPTION, request);
	}
}
