package c.mpayments.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The app's entry to one-time payments: it registers the listener, starts the purchase flows in
 * BillingActivity and checks whether a payment can start.
 */
public class PurchaseManager {

	/**
	 * Static: one listener and one setting for the whole process, and each set replaces the last.
	 */
	private static PurchaseListener purchaseListener = null;
	private static boolean pendingTransactionHandlingEnabled = false;

	public static PurchaseListener getPurchaseListener() {
		return purchaseListener;
	}

	public static void setPurchaseListener(PurchaseListener listener) {
		purchaseListener = listener;
	}

	public static boolean isPendingTransactionHandlingEnabled() {
		return pendingTransactionHandlingEnabled;
	}

	public static void setPendingTransactionHandlingEnabled(boolean enabled) {
		pendingTransactionHandlingEnabled = enabled;
	}

	/**
	 * Starts a one-time purchase: the product dialog, or the package chosen in the request.
	 */
	public static void startPurchase(Context context, PurchaseRequest request) {
		start(context, BillingActivity.FLOW_ONE_TIME_PAYMENT, request);
	}

	/**
	 * Starts a one-time purchase priced from the app's /assets/service_configuration.json.
	 */
	public static void startOfflinePurchase(Context context, PurchaseRequest request) {
		start(context, BillingActivity.FLOW_OFFLINE_ONE_TIME_PAYMENT, request);
	}

	/**
	 * Checks the oldest purchase that was left pending.
	 */
	public static void checkPendingPurchase(Context context, PurchaseRequest request) {
		start(context, BillingActivity.FLOW_CHECK_PENDING_PURCHASE, request);
	}

	/**
	 * Returns 0 when a one-time payment can start, 1 to 4 for an unmet condition, 5 for subscribe,
	 * 6 for unsubscribe, 8 and 9 for the server's other answers, 7 on error and 10 when called on
	 * the main thread. It uses the network, so call it from a background thread.
	 */
	public static int checkPurchaseStatus(Context context, String apiKey) {
		// A new checker on each call, so no status is cached between calls.
		return new PurchaseStatusChecker(apiKey, context).checkStatus();
	}

	/**
	 * Package-private so SubscriptionManager starts its flows the same way.
	 */
	static void start(Context context, int flow, PurchaseRequest request) {
		Intent intent = new Intent(context, BillingActivity.class);
		intent.putExtra(BillingActivity.EXTRA_PURCHASE_FLOW, flow);
		// The request goes as a Parcelable extra, so the flow works on a copy, and later changes
		// to this request do not reach it.
		intent.putExtra(BillingActivity.PURCHASE_REQUEST_ACTION, request);
		// A non-activity context has no task to join, and startActivity throws without
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
