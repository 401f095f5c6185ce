/*
 * Handles the 'next' button of the PIN dialog: a non-empty entry is stored in the session and
 * signalled to PinHandler as completion, while an empty one keeps the dialog open and shows a
 * toast.
 */
package c.mpayments.android.operation;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class NextButtonListener implements View.OnClickListener{
	
	
	final WaitDialog dialog;
	
	
	final EditText editText;
	final Context context;
	final ShowPinDialogOperation operation;
	
	
	NextButtonListener(ShowPinDialogOperation operation, EditText editText, Context context, WaitDialog dialog) {
		this.operation = operation;
		this.editText = editText;
		this.context = context;
		this.dialog = dialog;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void onClick(View view) {
		Logger.debug("User clicked 'next' button." , "ShowPinDialogOperation"); 
		
		
		String pin = editText.getText().toString();
		
		// Each character is masked for the log, so "1234" is logged as "****".
		Logger.debug("Entered: " + pin.replaceAll(".", "*"), "ShowPinDialogOperation");
		
		if (GeneralUtils.isNonEmpty(pin) ) {
			// The entered PIN is stored through setPaymentUrl, and message 1 then makes PinHandler
			// destroy the operation and call onSuccess.
			operation.getSession().setPaymentUrl(pin);	
			dialog.dismiss();
			
			// operation completed
			operation.handler.sendEmptyMessage(1);
		} else {
			Toast.makeText(context, StringResources.getString(context, "invalid_pin"), Toast.LENGTH_LONG).show();
			Logger.debug("User entered invalid PIN", "ShowPinDialogOperation");
			// The field is cleared and the dialog stays open, so the user can try again.
			editText.setText("");
		}
		
	}
}
