/*
 * Exercises subscribing through SubscriptionManager against PaymentServer, which offers four
 * billing intervals under one API key. Helpers drive a subscription up to the SMS, find the
 * intervals dropdown list, and wait until the last recorded result is something other than
 * pending. Two flows depend on timing: a test holds the server's monitor so a status request stays
 * blocked inside PaymentServer, then uses threadIn to see that request waiting and later to see
 * the poller finish. Other tests cover the choice of interval, failure and cancel results,
 * unsupported statuses, test mode, and resuming a stored pending subscription.
 */
package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import c.mpayments.android.stub.PaymentServer;
import c.mpayments.android.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Jobs 4 and 5: subscribe through SubscriptionManager, and check a subscription left pending. */
public class SubscriptionTest extends FlowTest {

	protected PaymentServer.Service service;

	@Before
	public void addService() throws Exception {
		service = new PaymentServer.Service();
		service.intervals = new JSONArray()
				.put(new JSONObject().put("id", 11).put("interval", Constants.INTERVAL_DAILY).put("price", 0.99))
				.put(new JSONObject().put("id", 12).put("interval", Constants.INTERVAL_WEEKLY).put("price", 2.99))
				.put(new JSONObject().put("id", 13).put("interval", Constants.INTERVAL_MONTHLY).put("price", 7.99))
				.put(new JSONObject().put("id", 14).put("interval", Constants.INTERVAL_ANNUALLY).put("price", 59.99));
		server.addService("key", service);
		SubscriptionManager.setPurchaseListener(listener);
	}

	@After
	public void pendingHandlingOff() {
		SubscriptionManager.setPendingTransactionHandlingEnabled(false);
	}

	/** Waits for a result that ends the flow; the status poll reports pending until then. */
	private String waitForEnd() throws InterruptedException {
		// Empty results keep the wait going, as does a last result of pending; the last result is
		// returned once it is neither.
		waitUntil("the end of the flow", new Condition() {
			public boolean holds() {
				return !results.isEmpty() && !results.get(results.size() - 1).equals("pending");
			}
		}, 30);
		return results.get(results.size() - 1);
	}

	/** Subscribes to the annual interval shown first and lets its SMS go out; returns the transaction. */
	private String subscribeAndSendSms() throws Exception {
		// The dialog opens on the annual interval, so pressing Pay subscribes to the annual one.
		SubscriptionManager.subscribe(host, new PurchaseRequest("key"));
		openBilling();
		click("Pay");
		sendSms();
		String id = server.lastTransactionId();
		// Waits until the transaction is stored as pending, which is what later resume checks rely
		// on.
		waitForStored(id);
		return id;
	}

	/** The list that the intervals dropdown opened. */
	private ListView intervalList() {
		return listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first ListView under the view, or null if there is none.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listIn(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether a thread runs in the class, in the given state when one is given. */
	private static boolean threadIn(String className, Thread.State state) {
		// Looks through the stack of every live thread for a frame of the class; a null state
		// matches a thread in any state.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals(className) && (state == null || thread.getKey().getState() == state)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void subscribeToTheChosenIntervalEndsInSuccessOnceTheServerConfirms() throws Exception {
		SubscriptionManager.subscribe(host, new PurchaseRequest("key"));
		openBilling();
		waitForDialogWith("Pay 59.99 EUR?");
		// Clicking the selected interval's label opens the dropdown whose list is read next.
		click("annually for 59.99 EUR");
		ListView list = intervalList();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i).toString());
		}
		assertEquals(Arrays.asList("daily for 0.99 EUR", "weekly for 2.99 EUR", "monthly for 7.99 EUR",
				"annually for 59.99 EUR"), items);
		// Index 2 in the listed order picks monthly, so the dialog switches to its price.
		list.performItemClick(null, items.indexOf("monthly for 7.99 EUR"), 0);
		waitForDialogWith("Pay 7.99 EUR?");
		click("Pay");

		ShadowSmsManager.TextSmsParams sms = sendSms();
		assertEquals("1234", sms.getDestinationAddress());
		assertEquals("PAY", sms.getText());
		String id = server.lastTransactionId();
		// 13 is the id given to the monthly interval in addService.
		assertEquals("13", server.transactionParams(id).get("package"));
		waitForResult();
		// The server has not marked the transaction paid yet, so the first poll answers pending.
		assertEquals("pending", results.get(0));

		server.markPaid(id);
		assertEquals("success", waitForEnd());
		assertEquals(7.99, lastResponse.getPrice(), 0);
		assertEquals("EUR", lastResponse.getCurrency());
		// Monthly is reported as 30; the annual interval in test mode gives 365.
		assertEquals(30, lastResponse.getInterval());
		assertEquals(id, lastResponse.getTransactionId());
		assertFalse(stored(id));
	}

	@Test
	public void backWhileTheStatusIsPolledEndsInCancelAndTheAppChecksThePendingSubscriptionLater() throws Exception {
		String id = subscribeAndSendSms();
		// The server is held busy, so a status request is on its way when BACK and Close are pressed.
		synchronized (server) {
			// With the server's monitor held, the poller's request blocks inside PaymentServer,
			// which threadIn detects as a BLOCKED thread.
			waitUntil("a status request at the server", new Condition() {
				public boolean holds() {
					return threadIn(PaymentServer.class.getName(), Thread.State.BLOCKED);
				}
			}, 10);
			ShadowDialog.getLatestDialog().onBackPressed();
			waitForDialogWith("You may have been subscribed.");
			click("Close");
		}
		// Leaving the synchronized block lets the blocked request finish; waiting until no poller
		// thread is left makes sure its answer has arrived.
		waitUntil("the answer of that request", new Condition() {
			public boolean holds() {
				return !threadIn("c.mpayments.android.operation.TransactionStatusPoller", null);
			}
		}, 10);
		// Runs the callbacks already posted to the main looper, so a late answer from that request
		// would be handled before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("canceled", results.get(results.size() - 1));
		// The cancel holds and the transaction stays stored, which is what lets
		// checkPendingSubscription resume it.
		assertTrue(stored(id));

		results.clear();
		SubscriptionManager.checkPendingSubscription(host, new PurchaseRequest("key"));
		openBilling();
		server.markPaid(id);
		assertEquals("success", waitForEnd());
		assertEquals(id, lastResponse.getTransactionId());
		assertFalse(stored(id));
	}

	@Test
	public void aSubscribeStartAsksToCheckTheStoredOneAndReportsTheServersFailure() throws Exception {
		String id = subscribeAndSendSms();
		billing.pause().stop().destroy();
		results.clear();
		server.markFailed(id, "Insufficient credit");
		SubscriptionManager.setPendingTransactionHandlingEnabled(true);

		SubscriptionManager.subscribe(host, new PurchaseRequest("key"));
		openBilling();
		waitForDialogWith("Check it now?");
		click("Yes");
		waitForDialogWith("The subscription failed.");
		click("Close");
		assertEquals("failed", waitForEnd());
		assertEquals(id, lastResponse.getTransactionId());
		// The message given to markFailed reaches the listener through the response.
		assertEquals("Insufficient credit", lastResponse.getErrorMessage());
	}

	@Test
	public void unsupportedOperatorCountryOrServiceShowsItsMessageAndEndsInFailure() throws Exception {
		String[] statuses = {Constants.STATUS_UNSUPPORTED_MNO, Constants.STATUS_UNSUPPORTED_COUNTRY,
				Constants.STATUS_UNEXISTING_SERVICE, Constants.STATUS_DISABLED_SERVICE};
		String[] messages = {"not supported for your mobile operator", "not supported in your country",
				"service does not exist", "service is disabled"};
		for (int i = 0; i < statuses.length; i++) {
			service.status = statuses[i];
			SubscriptionManager.subscribe(host, new PurchaseRequest("key"));
			openBilling();
			waitForDialogWith(messages[i]);
			click("Close");
			// Each flow must add exactly one result, so a status that ended a flow twice, or not
			// at all, fails the count.
			assertEquals(i + 1, results.size());
			assertEquals("failed", results.get(i));
		}
	}

	@Test
	public void cancelInTheIntervalsDialogEndsInCancel() throws Exception {
		SubscriptionManager.subscribe(host, new PurchaseRequest("key"));
		openBilling();
		click("Cancel");
		assertEquals("[canceled]", results.toString());
		// Canceling from the intervals dialog creates no transaction at the server.
		assertNull(server.lastTransactionId());
	}

	@Test
	public void testModeSubscribesThroughTheTestPaymentStep() throws Exception {
		PurchaseRequest request = new PurchaseRequest("key");
		request.setTestModeEnabled(true);
		SubscriptionManager.subscribe(host, request);
		openBilling();
		click("Pay");
		assertEquals("success", waitForEnd());
		assertEquals(59.99, lastResponse.getPrice(), 0);
		assertEquals(365, lastResponse.getInterval());
		// Test mode sends no SMS and creates no server transaction, yet still reports success with
		// the annual price and interval.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertNull(server.lastTransactionId());
	}
}
