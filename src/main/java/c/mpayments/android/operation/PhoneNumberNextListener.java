/*
 * Handles the 'next' button of the phone-number dialog. The typed text is reduced to digits and
 * validated. An invalid number shows a toast and empties the field. A valid one is stored as the
 * session id, the dialog is dismissed and code 1 is posted to the operation's handler.
 */
package c.mpayments.android.operation;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class PhoneNumberNextListener implements OnClickListener {
	final ShowGetPhoneNumberOperation operation;
	final EditText					  phoneInput;
	final Context					  context;
	final WaitDialog					  dialog;

	PhoneNumberNextListener(final ShowGetPhoneNumberOperation showGetPhoneNumberOperation, final EditText phoneInput,
							final Context context, final WaitDialog dialog) {
		operation = showGetPhoneNumberOperation;
		this.phoneInput = phoneInput;
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		Logger.debug("User clicked 'next' button.", "ShowGetPhoneNumberOperation");
		String entered = phoneInput.getText().toString();
		Logger.debug("Entered: " + entered, "ShowGetPhoneNumberOperation");

		// Validation runs on the cleaned digits, not on the raw text the user typed.
		String phone = GeneralUtils.extractDigits(entered);
		Logger.debug("Cleaned: " + phone, "ShowGetPhoneNumberOperation");

		if (!GeneralUtils.isValidPhone(phone)) {
			Toast.makeText(context, StringResources.getString(context, "invalid_phone_number"), Toast.LENGTH_LONG).show();
			Logger.debug("User entered invalid phone number", "ShowGetPhoneNumberOperation");
			// After a bad entry the dialog stays open for another try, and no message reaches the
			// handler.
			phoneInput.setText("");

		} else {
			// The number is stored as the session id before code 1 is posted, so it is in place by
			// the time the controller hears of success.
			operation.getSession().setSessionId(phone);
			dialog.dismiss();
			// 1 = operation complete
			operation.handler.sendEmptyMessage(1);
		}
	}
}
