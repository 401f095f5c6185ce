package c.mpayments.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.mpayments.android.stub.PaymentServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Starts flows as an app does, against the stand-in payment server, on a device of operator
 * 220 01, and answers the dialogs as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FlowTest {

	protected PaymentServer server;
	protected Activity host;
	protected ActivityController<BillingActivity> billing;
	protected final List<String> results = new ArrayList<String>();
	protected PurchaseResponse lastResponse;

	protected final PurchaseListener listener = new PurchaseListener() {
		public void onPurchaseSuccess(PurchaseResponse response) {
			record("success", response);
		}

		public void onPurchaseCanceled(PurchaseResponse response) {
			record("canceled", response);
		}

		public void onPurchaseFailed(PurchaseResponse response) {
			record("failed", response);
		}

		public void onPurchasePending(PurchaseResponse response) {
			record("pending", response);
		}
	};

	@Before
	public void startServerAndDevice() throws Exception {
		server = new PaymentServer().start();
		TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
		// "22001" is MCC 220 with MNC 01. Both are set because DeviceInfo falls back from the
		// network operator to the SIM.
		shadowOf(telephony).setNetworkOperator("22001");
		shadowOf(telephony).setSimOperator("22001");
		// SmsManager.getDefault() is one instance for the whole run: forget the SMS of earlier tests
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// A plain activity stands in for the app that starts purchases; openBilling reads the
		// intents it starts.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		// Stopped after every test, so each test starts its own server.
		server.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected void record(String result, PurchaseResponse response) {
		results.add(result);
		lastResponse = response;
	}

	/** Starts a one-time purchase as an app does and opens its payment window. */
	protected void start(PurchaseRequest request) {
		PurchaseManager.startPurchase(host, request);
		openBilling();
	}

	/** Opens the BillingActivity that the last start asked for. */
	protected BillingActivity openBilling() {
		// Takes the next intent the host started and removes it, so each call opens the activity
		// of one start.
		Intent intent = shadowOf(host).getNextStartedActivity();
		// setup runs create, start and resume. billing is replaced, so a later recreate acts on
		// this activity.
		billing = Robolectric.buildActivity(BillingActivity.class, intent).setup();
		return billing.get();
	}

	/** Runs the main looper until the condition holds, for at most the given seconds. */
	protected void waitUntil(String what, Condition condition, int seconds) throws InterruptedException {
		// Seconds are multiplied as a long.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// Results and dialogs from background work arrive as messages on the main looper,
			// which Robolectric runs only when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			// Real time passes, giving the payment server and the flow's threads time to work.
			Thread.sleep(50);
		}
		// Fails with the message once the time is up.
		assertTrue("timed out waiting for " + what, false);
	}

	/**
	 * Delivers an incoming SMS as the radio does: an SMS_RECEIVED broadcast carrying a GSM
	 * SMS-DELIVER PDU from the sender (digits) with the text (GSM 7-bit), once the library listens
	 * for SMS.
	 */
	protected void receiveSms(String sender, String text) throws InterruptedException {
		final Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		waitUntil("an SMS receiver", new Condition() {
			public boolean holds() {
				// A broadcast sent before the library registers for SMS_RECEIVED would reach
				// nobody.
				return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(intent);
			}
		}, 30);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		// The address length counts digits, not bytes.
		pdu.write(sender.length());
		pdu.write(0x81); // national number
		for (int i = 0; i < sender.length(); i += 2) {
			// Digits go two per byte, the second in the high nibble: "1234" gives 0x21 0x43. An
			// odd last digit pairs with 0xF, so "123" gives 0x21 0xF3.
			int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0x0F;
			pdu.write(high << 4 | (sender.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x00); // GSM 7-bit alphabet
		pdu.write(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7); // time stamp
		// The user data length counts characters (septets), not bytes.
		pdu.write(text.length());
		// Seven bits per character, rounded up to whole bytes: 7 characters take (49+7)/8 = 7
		// bytes, and 8 characters take 63/8 = 7 bytes as well.
		byte[] packed = new byte[(text.length() * 7 + 7) / 8];
		// Letters, digits and space have the same codes in the GSM 7-bit alphabet as in ASCII, so
		// characters are packed as they are.
		for (int i = 0; i < text.length(); i++) {
			int bit = i * 7;
			// The compound assignment narrows to byte, dropping the bits that spill past this
			// byte; the next step writes them to the following byte.
			packed[bit / 8] |= text.charAt(i) << (bit % 8);
			// A septet starting at bit offset 0 or 1 fits in one byte. The second character starts
			// at bit 7: its lowest bit ends byte 0, and its other six bits go into byte 1.
			if (bit % 8 > 1) {
				packed[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
			}
		}
		pdu.write(packed, 0, packed.length);
		// Sent the way the platform sends it: an array of PDUs plus the "3gpp" format.
		intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
		intent.putExtra("format", "3gpp");
		context().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the SMS the library sends and forgets it, so that a next wait is for the next SMS. */
	protected ShadowSmsManager.TextSmsParams waitForSms() throws InterruptedException {
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitUntil("an SMS", new Condition() {
			public boolean holds() {
				return sms.getLastSentTextMessageParams() != null;
			}
		}, 30);
		ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
		// Cleared so the next wait does not return this SMS again.
		sms.clearLastSentTextMessageParams();
		return params;
	}

	/** Waits for the SMS the library sends and tells it that the SMS went out, as the radio does. */
	protected ShadowSmsManager.TextSmsParams sendSms() throws Exception {
		ShadowSmsManager.TextSmsParams params = waitForSms();
		// Fires the sent PendingIntent with RESULT_OK, which SmsResultReceiver reports as sent.
		params.getSentIntent().send(context(), Activity.RESULT_OK, null);
		return params;
	}

	/** Whether the library keeps the transaction stored, as it does while the payment is not ended. */
	protected boolean stored(String id) {
		// Matches the id anywhere in the dump of the whole preferences file, in keys and values
		// alike.
		return context().getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE).getAll().toString().contains(id);
	}

	protected void waitForStored(final String id) throws InterruptedException {
		waitUntil("the transaction stored", new Condition() {
			public boolean holds() {
				return stored(id);
			}
		}, 10);
	}

	protected void waitForResult() throws InterruptedException {
		waitUntil("a result", new Condition() {
			public boolean holds() {
				return !results.isEmpty();
			}
		}, 30);
	}

	protected void waitForResults(final int count) throws InterruptedException {
		waitUntil(count + " results", new Condition() {
			public boolean holds() {
				return results.size() >= count;
			}
		}, 30);
	}

	/** Waits until a shown dialog holds a view with the given text. */
	protected Dialog waitForDialogWith(final String text) throws InterruptedException {
		waitUntil("a dialog with '" + text + "'", new Condition() {
			public boolean holds() {
				return find(text, false) != null;
			}
		}, 30);
		// The text was found in the topmost dialog still showing; this returns ShadowDialog's
		// latest dialog.
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the visible view with the given text in the latest dialog, as a user would. */
	protected void click(final String text) throws InterruptedException {
		waitUntil("a button '" + text + "'", new Condition() {
			public boolean holds() {
				return find(text, true) != null;
			}
		}, 30);
		// Looked up again after the wait; idling afterwards runs the messages the click posts.
		find(text, true).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Looks in the topmost dialog: the latest shown that still shows (a list over a dialog may close). */
	protected View find(String text, boolean exact) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return find(shown.get(i).getWindow().getDecorView(), text, exact);
			}
		}
		return null;
	}

	private static View find(View view, String text, boolean exact) {
		// An invisible view hides its whole subtree, so its children are not searched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
		// With exact, the whole text must be equal; otherwise a substring is enough.
		if (shown != null && (exact ? shown.equals(text) : shown.contains(text))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Depth first; the first match in child order wins.
				View found = find(group.getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected interface Condition {
		boolean holds();
	}
}
