/*
 * Turns an SMS broadcast into SmsMessage objects and forwards them to the handler when the sender
 * matches the number set with setSenderNumber. The sender check runs on each broadcast, so the
 * number can be set or changed between messages, and no SMS is forwarded until it is set.
 */
package c.mpayments.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.Logger;

/**
 * Receives incoming SMS and, when one comes from the sender number, posts message 1 to the handler
 * with obj the SmsMessage[] of that SMS.
 */
public class SmsReceiver extends BroadcastReceiver {

	private static final String TAG = "SmsReceiver";

	private final Handler handler;

	private String senderNumber = null;

	public SmsReceiver(Handler handler) {
		this.handler = handler;
	}

	public void setSenderNumber(String senderNumber) {
		this.senderNumber = senderNumber;
	}

	public String getSenderNumber() {
		return senderNumber;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		// Each entry of the PDU array is one part of a possibly multi-part SMS.
		Object[] pdus = (Object[]) extras.get(GeneralUtils.PDUS_KEY);
		if (pdus == null || pdus.length == 0) {
			return;
		}
		String format = extras.getString("format");
		SmsMessage[] messages = new SmsMessage[pdus.length];
		for (int i = 0; i < pdus.length; i++) {
			// From API 23 the format string from the extras is passed along, so both 3GPP and
			// 3GPP2 PDUs can be parsed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
			} else {
				messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
		}

		// Only the first part's sender is checked, but all parts are forwarded together;
		// PhoneNumberUtils.compare matches numbers loosely rather than as exact strings.
		String from = messages[0].getOriginatingAddress();
		Logger.debug("SMS received from " + from, TAG);
		if (senderNumber != null && from != null && PhoneNumberUtils.compare(senderNumber, from)) {
			handler.sendMessage(handler.obtainMessage(1, messages));
		}
	}
}
