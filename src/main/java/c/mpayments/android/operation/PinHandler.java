/*
 * Maps the signals of ShowPinDialogOperation to controller callbacks: 1 means success, 2 failure
 * and 4 cancel. Each of these three codes also destroys the operation, which dismisses the PIN
 * dialog if it is still showing; any other code is ignored.
 */
package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

/** 
 * Handler for processing signals. 
 */
class PinHandler extends Handler {
	
	final ShowPinDialogOperation operation;
	
	PinHandler(ShowPinDialogOperation operation) {
		this.operation = operation;
	}
	
	public void handleMessage(Message msg) { 
		switch (msg.what) {
		case 1: // completed
			Logger.debug("Received message 'OPERATION_COMPLETE'." , "ShowPinDialogOperation");
			
			operation.destroy();
			operation.getController().onSuccess();
			
			break;
		case 2: // failed
			Logger.debug("Received message 'OPERATION_FAILED'." , "ShowPinDialogOperation");
			
			operation.destroy();
			operation.getController().onFailure();
			break;
		case 4: // canceled
			Logger.debug( "Received message 'OPERATION_CANCELED'." , "ShowPinDialogOperation" );
			
			// Only the cancel path checks for a missing controller, and here destroy runs after
			// the callback, while the other two cases destroy first.
			if(null != operation.getController()) operation.getController().onCancel();
			operation.destroy();
			break;
		default:
			break;
		}
	}
}
