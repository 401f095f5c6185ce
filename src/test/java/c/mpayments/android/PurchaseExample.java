/*
 * Runs one complete purchase the way an app would, printing each step. Two coin packages are
 * registered at PaymentServer under an API key. A listener is set that prints each outcome and
 * records the ones that end the flow, and the purchase is started from the host activity. The test
 * then opens the payment window, prints its visible texts and presses Pay. It reports the captured
 * SMS as sent and has the server mark the transaction paid, so the flow can end in success.
 */
package c.mpayments.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.mpayments.android.stub.PaymentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The README's example: an app's activity starts a purchase through PurchaseManager, under
 * Robolectric, against the stand-in payment server; it prints what the payment window shows and
 * what the app's listener receives. Run it with
 * mvn -B test -Dtest=PurchaseExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class PurchaseExample extends FlowTest {

	@Test
	public void buyCoins() throws Exception {
		PaymentServer.Service service = new PaymentServer.Service();
		service.packages = new JSONArray()
				.put(new JSONObject().put("id", 1).put("unit", "coins").put("amount", 100).put("price", 0.99).put("currency", "EUR"))
				.put(new JSONObject().put("id", 2).put("unit", "coins").put("amount", 500).put("price", 3.99).put("currency", "EUR"));
		server.addService("my-api-key", service);

		// What an app does: register a listener, then start the purchase from its activity.
		PurchaseManager.setPurchaseListener(new PurchaseListener() {
			public void onPurchaseSuccess(PurchaseResponse response) {
				System.out.println("listener: success, " + response.getItemAmount() + " " + response.getItemName() + " for "
						+ response.getPrice() + " " + response.getCurrency() + ", transaction " + response.getTransactionId());
				results.add("success");
			}

			public void onPurchaseCanceled(PurchaseResponse response) {
				System.out.println("listener: canceled");
				results.add("canceled");
			}

			public void onPurchaseFailed(PurchaseResponse response) {
				System.out.println("listener: failed");
				results.add("failed");
			}

			// Pending is only printed, not added to results, so results gets an entry only from an
			// outcome that ends the purchase.
			public void onPurchasePending(PurchaseResponse response) {
				System.out.println("listener: pending");
			}
		});
		PurchaseRequest request = new PurchaseRequest("my-api-key");
		request.setItemName("coins");
		PurchaseManager.startPurchase(host, request);

		openBilling();
		waitForDialogWith("Pay");
		System.out.println("payment window shows:" + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		System.out.println("user presses Pay");
		click("Pay");

		ShadowSmsManager.TextSmsParams sent = waitForSms();
		System.out.println("SMS sent to " + sent.getDestinationAddress() + ": " + sent.getText());
		// Firing the SMS's sent intent with RESULT_OK acts as the system's report that the message
		// went out, which lets the flow move on past the SMS step.
		sent.getSentIntent().send(context(), Activity.RESULT_OK, null);

		System.out.println("the payment server marks the transaction paid");
		server.markPaid(server.lastTransactionId());
		waitForResult();
	}

	/**
	 * Walks the view tree depth first and collects the text of every visible non-empty TextView as
	 * " [text]". A view that is not VISIBLE is skipped together with all its children. For
	 * example, a visible group holding a TextView "A" and a hidden TextView "B" gives " [A]".
	 */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String shown = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " [" + ((TextView) view).getText() + "]" : "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return shown;
	}
}
