package c.mpayments.android.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import c.mpayments.android.util.Logger;

/**
 * Receives the "sent" result of an SMS sent by SmsSender and forwards it to the handler: message 1
 * when the SMS was sent, message 2 when it failed, with arg1 the result code and obj a text
 * telling the result code.
 */
public class SmsResultReceiver extends BroadcastReceiver {

	private static final String TAG = "SmsResultReceiver";

	private final Handler handler;

	public SmsResultReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Set by whoever fires the sent PendingIntent: the radio, or a test calling send with
		// Activity.RESULT_OK.
		int resultCode = getResultCode();
		if (resultCode == Activity.RESULT_OK) {
			Logger.debug("SMS sent.", TAG);
			handler.sendEmptyMessage(1);
		} else {
			Logger.debug("SMS not sent, result code " + resultCode, TAG);
			// Every code other than RESULT_OK counts as a failure; arg2 is always 0, and for code
			// 4 obj reads "result code 4".
			handler.sendMessage(handler.obtainMessage(2, resultCode, 0, "result code " + resultCode));
		}
	}
}
