package c.mpayments.android.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import c.mpayments.android.util.Logger;

/**
 * Sends an SMS through SmsManager. The "sent" result goes to the SmsResultReceiver, which is
 * registered here on the application context; the caller unregisters it there.
 */
public class SmsSender {

	private static final String TAG = "SmsSender";

	private static final String SENT_ACTION = "c.mpayments.android.SMS_SENT";

	private final Context context;

	private final SmsResultReceiver resultReceiver;

	public SmsSender(Context context, SmsResultReceiver resultReceiver) {
		// The receiver must be unregistered on the context it was registered on, so the
		// application context is kept whatever the caller passes.
		this.context = context.getApplicationContext();
		this.resultReceiver = resultReceiver;
	}

	public void send(String number, String text) {
		IntentFilter filter = new IntentFilter(SENT_ACTION);
		// the result is sent by our own PendingIntent, so the receiver need not be exported
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(resultReceiver, filter);
		}

		Intent sent = new Intent(SENT_ACTION);
		// The explicit package lets the broadcast reach the not-exported receiver and no other
		// app.
		sent.setPackage(context.getPackageName());
		// Equal intents with request code 0 give the same PendingIntent on every send.
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent, PendingIntent.FLAG_IMMUTABLE);

		Logger.debug("Sending SMS to " + number, TAG);
		// No delivery PendingIntent is passed, so only the "sent" result is reported.
		SmsManager.getDefault().sendTextMessage(number, null, text, sentIntent, null);
	}
}
