/*
 * Handles Back on the phone-number dialog: it dismisses the dialog and posts code 4, canceled, to
 * the operation's handler. The handler then calls onCancel and destroys the operation.
 */
package c.mpayments.android.operation;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import c.mpayments.android.util.Logger;

class PhoneNumberBackListener implements OnCancelListener {
	final ShowGetPhoneNumberOperation operation;

	PhoneNumberBackListener(final ShowGetPhoneNumberOperation showGetPhoneNumberOperation) {
		operation = showGetPhoneNumberOperation;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "ShowGetPhoneNumberOperation");
		dialog.dismiss();
		Logger.debug("User canceled dialog by clicking 'back' button.", "ShowMessageOperation");
		// 4 = operation canceled
		operation.handler.sendEmptyMessage(4);
	}
}
