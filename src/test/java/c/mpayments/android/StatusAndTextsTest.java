/*
 * Tests the payment status check and the localized dialog texts against PaymentServer. The status
 * tests switch device conditions off one by one, then feed each server status answer and compare
 * the integer code that checkPurchaseStatus returns. The text tests show that downloaded texts are
 * stored per country, reused by the next flow, and filled in with defaults for keys they lack. The
 * shared service is rebuilt before each test, and the static country override is cleared after
 * each test so it cannot leak into other tests.
 */
package c.mpayments.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import c.mpayments.android.stub.PaymentServer;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.StringResources;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 7, the payment status check, and job 8, the localized texts. */
public class StatusAndTextsTest extends FlowTest {

	private PaymentServer.Service service;

	@Before
	public void addService() throws Exception {
		service = new PaymentServer.Service();
		service.packages = new JSONArray()
				.put(new JSONObject().put("id", 1).put("unit", "coins").put("amount", 100).put("price", 1.99).put("currency", "EUR"));
		server.addService("key", service);
		PurchaseManager.setPurchaseListener(listener);
	}

	@After
	public void noCountryOverride() {
		StringResources.countryOverride = "";
	}

	/** Runs the status check on a thread of its own, as an app must (code 10 is the main thread). */
	private int checkStatus() throws InterruptedException {
		// A one-element array lets the anonymous thread hand back its result; -1 remains if the
		// check has not returned within the join's 60 seconds.
		final int[] code = { -1 };
		Thread app = new Thread(new Runnable() {
			public void run() {
				code[0] = PurchaseManager.checkPurchaseStatus(context(), "key");
			}
		});
		app.start();
		app.join(60000);
		return code[0];
	}

	/**
	 * Conditions accumulate, since none is restored, and the code falls from 4 to 1, so the
	 * lowest-numbered failing condition is the one reported: no network 1, no operator 2, absent
	 * SIM 3, no phone type 4. An empty request list shows that a failed device condition stops the
	 * check before it contacts the server.
	 */
	@Test
	public void statusCheckReportsTheFirstUnmetCondition() throws Exception {
		TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertEquals(4, checkStatus());
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(3, checkStatus());
		shadowOf(telephony).setNetworkOperator("");
		assertEquals(2, checkStatus());
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(1, checkStatus());
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void statusCheckMapsTheServersAnswerForTheOperator() throws Exception {
		String[] answers = { Constants.STATUS_ONE_TIME, Constants.STATUS_SUBSCRIBE, Constants.STATUS_UNSUBSCRIBE,
				Constants.STATUS_LLINK, Constants.STATUS_NO_OTHER_PAYMENT, Constants.STATUS_UNSUPPORTED_MNO };
		// Paired by index with answers, so for example STATUS_SUBSCRIBE must give 5 and
		// STATUS_UNSUPPORTED_MNO must give 7.
		int[] codes = { 0, 5, 6, 8, 9, 7 };
		for (int i = 0; i < answers.length; i++) {
			service.status = answers[i];
			assertEquals(answers[i], codes[i], checkStatus());
		}
		// Each check makes exactly one packages request, whatever the answer.
		assertEquals(Collections.nCopies(answers.length, "GET /api/payment/1_2/packages/"), server.requests());

		// every try fails: nothing listens at the server's address
		System.setProperty("c.mpayments.android.server", "http://127.0.0.1:1");
		// An unreachable server gives 7, the same code as an unsupported operator.
		assertEquals(7, checkStatus());
	}

	@Test
	public void dialogsShowTheDownloadedTextsOfTheCountryElseTheDefaults() throws Exception {
		// Without an override, the flow asks for the RS texts, so only RS has downloaded texts
		// here, with just the "pay" key set.
		server.addTexts("RS", new JSONObject().put("pay", "Plati"));
		final String countryTexts = "GET /1/api/android/localization/RS";
		start(new PurchaseRequest("key"));
		waitUntil("the texts of RS stored", new Condition() {
			public boolean holds() {
				return context().getSharedPreferences("c.mpayments.android.updated_resources", Context.MODE_PRIVATE).contains("resources-RS");
			}
		}, 30);
		click("Cancel");

		// the next flow shows the stored texts, and the defaults for keys they lack
		start(new PurchaseRequest("key"));
		waitForDialogWith("Plati");
		assertNotNull(find("Cancel", true));
		click("Cancel");
		// Exactly one RS download across both flows shows that the second flow used the stored
		// texts instead of downloading them again.
		assertEquals(1, Collections.frequency(server.requests(), countryTexts));

		// a country without texts: the defaults
		StringResources.countryOverride = "DE";
		start(new PurchaseRequest("key"));
		waitUntil("the texts of DE asked", new Condition() {
			public boolean holds() {
				return server.requests().contains("GET /1/api/android/localization/DE");
			}
		}, 30);
		waitForDialogWith("Pay 1.99 EUR?");
		assertNotNull(find("Pay", true));
		// Each Cancel ended its flow as canceled; the third flow is still open, so it has added
		// nothing.
		assertEquals("[canceled, canceled]", results.toString());
	}
}
