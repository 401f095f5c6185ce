/*
 * Receives signals for WaitSmsOperation: 1 carries an SmsMessage array in obj, 5 comes from
 * TimeoutTask and shows the wait dialog, and 4 cancels. Code 1 stores the parts in the session and
 * reports success, and code 4 cleans up the receiver, timer and dialog before reporting cancel.
 */
package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

/** Handler for processing signals. */
class SmsHandler extends Handler {
	
	final WaitSmsOperation operation;
	
	SmsHandler(WaitSmsOperation operation) {
		this.operation = operation;
	}
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // SMS received
			String messageBody = "";
			SmsMessage[] smsMessages = (SmsMessage[])msg.obj;
			// The bodies are joined in order only for logging, so parts "ab" and "cd" are logged
			// as "abcd".
			for (int i = 0; i < smsMessages.length; i++) {
				messageBody +=smsMessages[i].getMessageBody().toString();
			}
			Logger.debug("Received SMS : \"" + messageBody + "\"", "WaitSmsOperation");
			
			if(msg.obj !=null){
				operation.getSession().setSmsMessages(smsMessages);
			}

			if(null != operation.getController()) Logger.debug("Received message 'OPERATION_COMPLETED'." , "WaitSmsOperation");
			operation.getController().onSuccess();
			break;
		case 5: // show wait dialog
			Logger.debug( "Received message 'OPERATION_SHOW_WAIT_DIALOG'." , "WaitSmsOperation");
			WaitDialog dialog = operation.createWaitDialog();
			// The reference and waitDialogShown are set so that TimeoutTask does not post another
			// 5 while the dialog is up, and so that recreate can rebuild the dialog.
			operation.dialogRef = new WeakReference<>(dialog);
			dialog.show();

			operation.waitDialogShown = true;
			break;
		case 4: // canceled
			Logger.debug( "Received message 'OPERATION_CANCELED'." , "WaitSmsOperation" );
			
			operation.cleanup();
			if(null != operation.getController()) operation.getController().onCancel();
			break;
		default:
			break;
		}
	}
}
