/*
 * Covers what follows Pay in a one-time purchase, with each method chosen by a field of the
 * server's service. Tests set the service before startAndPay and answer dialogs through helpers
 * that walk the dialog's views. Most end with paid, which marks the transaction at the server. For
 * the mobile-network method, the widget is reached by reflection through BillingActivity's flow
 * and its current operation. The test then plays the browser: it fetches the page itself and calls
 * onPageFinished.
 */
package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import c.mpayments.android.stub.PaymentServer;
import c.mpayments.android.util.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * One-time purchase paid by each way the server can name: confirmation, PIN, mobile-network page,
 * phone number and wallet.
 */
public class PaymentMethodsTest extends FlowTest {

	private PaymentServer.Service service;

	@Before
	public void addService() throws Exception {
		// The same two packages as in OneTimePurchaseTest, so Pay goes for 500 coins at 4.99.
		service = new PaymentServer.Service();
		service.packages = new JSONArray()
				.put(new JSONObject().put("id", 1).put("unit", "coins").put("amount", 100).put("price", 1.99).put("currency", "EUR"))
				.put(new JSONObject().put("id", 2).put("unit", "coins").put("amount", 500).put("price", 4.99).put("currency", "EUR"));
		server.addService("key", service);
		PurchaseManager.setPurchaseListener(listener);
	}

	private void startAndPay() throws InterruptedException {
		start(new PurchaseRequest("key"));
		click("Pay");
	}

	/** Marks the last transaction paid at the server and waits for the listener. */
	private void paid() throws InterruptedException {
		// Call only after the SMS is sent, so that a transaction exists at the server.
		server.markPaid(server.lastTransactionId());
		waitForResult();
	}

	/** Types into the input field of the latest dialog. */
	private void type(String text) {
		// Searches only the latest dialog and fills its first EditText in depth-first order.
		input(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
	}

	/**
	 * Depth-first: the first EditText found wins, and null means the tree has none.
	 */
	private static EditText input(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = input(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The web page widget of the running mobile-network payment, once it has been made. The test
	 * stands in for the web engine, and nothing shows the widget before its page has loaded.
	 */
	private WebView webView() {
		// Reads private fields by name; renaming flow, currentOperation or webView in the library
		// breaks these tests.
		Object flow = ReflectionHelpers.getField(billing.get(), "flow");
		Object operation = ReflectionHelpers.getField(flow, "currentOperation");
		// Stays null until the current operation is the HTML widget step, which is why callers
		// poll it with waitUntil.
		return operation != null && operation.getClass().getSimpleName().equals("ShowHtmlWidgetOperation")
				? (WebView) ReflectionHelpers.getField(operation, "webView") : null;
	}

	/** Starts a purchase that the server sends to a mobile-network page; returns the page once it is made. */
	private WebView startMobileNetworkPayment() throws InterruptedException {
		service.flow = Constants.FLOW_MOBILE_NETWORK;
		// A relative url. The library is expected to load it on the server's address, giving
		// server.address() + "/pay".
		service.url = "/pay";
		startAndPay();
		waitUntil("the payment page", new Condition() {
			public boolean holds() {
				return webView() != null;
			}
		}, 30);
		return webView();
	}

	@Test
	public void confirmationYesSendsTheConfirmationAndThePurchaseEndsAsTheServerSays() throws Exception {
		service.flow = Constants.FLOW_CONFIRMATION;
		startAndPay();
		// The confirmation text shows the unit, the amount and then the price with its currency in
		// brackets.
		waitForDialogWith("coins 500 (4.99 EUR)");
		click("Yes");
		sendSms();
		String id = server.lastTransactionId();
		// Yes must send the confirmation request for this transaction before the payment
		// completes.
		assertTrue(server.requests().contains("POST /1/api/dmb/transaction/" + id));
		paid();
		assertEquals("[success]", results.toString());
		assertEquals(id, lastResponse.getTransactionId());
	}

	@Test
	public void confirmationNoEndsInCancel() throws Exception {
		service.flow = Constants.FLOW_CONFIRMATION;
		startAndPay();
		waitForDialogWith("coins 500 (4.99 EUR)");
		click("No");
		assertEquals("[canceled]", results.toString());
		// No must cancel without any request under /1/api/dmb/.
		assertFalse(server.requests().toString().contains("/1/api/dmb/"));
	}

	@Test
	public void rightPinGoesOnToThePaymentAfterAnEmptyPinIsRefusedInTheDialog() throws Exception {
		service.pinRequired = true;
		startAndPay();
		waitForDialogWith("Enter the PIN");
		// An empty PIN is refused in place: a toast shows and the PIN dialog stays open.
		click("Next");
		assertEquals("The PIN is not valid.", ShadowToast.getTextOfLatestToast());
		assertNotNull(find("Enter the PIN", false));

		// The service accepts "0000"; the next test shows "1111" is refused.
		type("0000");
		click("Next");
		sendSms();
		paid();
		assertEquals("[success]", results.toString());
	}

	@Test
	public void refusedPinEndsInFailure() throws Exception {
		service.pinRequired = true;
		startAndPay();
		waitForDialogWith("Enter the PIN");
		type("1111");
		click("Next");
		waitForDialogWith("The purchase was unsuccessful.");
		click("Close");
		assertEquals("[failed]", results.toString());
	}

	@Test
	public void mobileNetworkPaymentLoadsTheServersPageAndEndsWithTheStatusPoll() throws Exception {
		// Robolectric's device is on mobile data
		WebView page = startMobileNetworkPayment();
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(server.address() + "/pay", url);
		// the web engine: the page is fetched, then reported loaded
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Pay for coins"));
		in.close();
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		shadowOf(Looper.getMainLooper()).idle();
		// The widget is only shown once onPageFinished has run and the looper has idled.
		assertTrue(page.isShown());

		paid();
		assertEquals("[success]", results.toString());
		assertEquals(server.lastTransactionId(), lastResponse.getTransactionId());
	}

	@Test
	public void rotationsWhileThePaymentPageShowsKeepIt() throws Exception {
		WebView page = startMobileNetworkPayment();
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		// Two recreations check that the page survives more than one rotation.
		billing.recreate();
		billing.recreate();
		assertTrue(page.isShown());
	}

	@Test
	public void mobileDataThatCannotBeTurnedOnShowsTheNetworkSettingsDialogAndNoNetworkEndsInFailure() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active Wi-Fi network makes the library ask for mobile data and offer network
		// settings.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		service.flow = Constants.FLOW_MOBILE_NETWORK;
		service.url = "/pay";
		startAndPay();
		waitForDialogWith("needs mobile data");
		assertNotNull(find("Network settings", true));
		assertTrue(results.isEmpty());

		// the library waits a minute for a network to come up
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click("Close");
		waitUntil("the failure message", new Condition() {
			public boolean holds() {
				return find("The purchase was unsuccessful.", false) != null;
			}
		}, 90);
		click("Close");
		assertEquals("[failed]", results.toString());
	}

	@Test
	public void requiredPhoneNumberIsAskedWithTheCountryPrefixAndStartsThePaymentAgain() throws Exception {
		service.msisdnRequired = true;
		startAndPay();
		waitForDialogWith("Enter your phone number");
		// The country prefix is shown beside the input.
		assertNotNull(find("+381", true));
		// "12" is too short, so a toast shows and the dialog stays.
		type("12");
		click("Next");
		assertEquals("The phone number is not valid.", ShadowToast.getTextOfLatestToast());
		assertNotNull(find("Enter your phone number", false));

		type("064 123 4567");
		click("Next");
		sendSms();
		// Example: "064 123 4567" loses its spaces and the leading 0, and the prefix is added
		// without "+", giving "381641234567".
		assertEquals("381641234567", server.transactionParams(server.lastTransactionId()).get("msisdn"));
		paid();
		assertEquals("[success]", results.toString());
	}

	@Test
	public void phoneNumberTheOperatorRefusesShowsTheInvalidNumberMessageAndEndsInFailure() throws Exception {
		service.msisdnRequired = true;
		// Only this number is a subscriber, so "064 999 9999" is refused: no transaction is
		// created, and the invalid number toast appears.
		service.subscribers = Arrays.asList("381641234567");
		startAndPay();
		type("064 999 9999");
		click("Next");
		click("Close");
		waitForResult();
		assertEquals("The phone number is not valid.", ShadowToast.getTextOfLatestToast());
		assertEquals("[failed]", results.toString());
		assertNull(server.lastTransactionId());
	}

	@Test
	public void walletPackageIsPaidWithTheWalletParameters() throws Exception {
		service.packages.put(new JSONObject().put("id", 3).put("unit", "coins").put("amount", 300).put("price", 2.99)
				.put("currency", "EUR").put("type", "wallet").put("country", "RS").put("operatorCode", "W1"));
		start(new PurchaseRequest("key"));
		// Wallet and Mobile switch the price shown, 2.99 for the wallet package and 4.99 for the
		// mobile one. The last choice before Pay decides what is paid.
		click("Wallet");
		waitForDialogWith("Pay 2.99 EUR?");
		click("Mobile");
		waitForDialogWith("Pay 4.99 EUR?");
		click("Wallet");
		click("Pay");
		sendSms();
		Map<String, String> params = server.transactionParams(server.lastTransactionId());
		// The wallet package's id, type, country and operatorCode reach the server as priceid,
		// paymenttype, country and wallet.
		assertEquals("3", params.get("priceid"));
		assertEquals("wallet", params.get("paymenttype"));
		assertEquals("RS", params.get("country"));
		assertEquals("W1", params.get("wallet"));
		paid();
		assertEquals("[success]", results.toString());
		assertEquals(2.99, lastResponse.getPrice(), 0);
	}
}
