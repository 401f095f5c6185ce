package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

/**
 * The PinUpdateHandler class extends the standard Handler class for handling
 * messages sent by the PinUpdateTask. It handles all necessary messages for the
 * {@link PinUpdateTransactionOperation} class.
 * 
 */
class PinUpdateHandler extends Handler {
	
	final PinUpdateTransactionOperation operation;
	
	PinUpdateHandler(PinUpdateTransactionOperation operation) {
		this.operation = operation;
	}
	
	@Override
    public void handleMessage(final Message msg) 
    {
    	// Codes are 1 completed, 2 failed, 4 canceled, 5 show wait dialog, matching the values
    	// sent by PinUpdateTask.
    	switch (msg.what) {
    		case 5: //OPERATION_SHOW_WAIT_DIALOG
    			Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", "PinUpdateTransactionOperation");
    			
    			// The new dialog is kept only in a WeakReference, so it is shown right away while
    			// a strong local reference still exists.
    			WaitDialog dialog = operation.createWaitDialog();
    			operation.dialogRef = new WeakReference<>(dialog);
    			
    			dialog.show();
    			
    			break;
    		case 2: //OPERATION_FAILED
    			Logger.debug("Received message 'OPERATION_FAILED'.", "PinUpdateTransactionOperation");
    			
    			// Unlike the cancel case, failure and completion do not check for a null
    			// controller.
    			operation.getController().onFailure();
    			break;
    		case 1: //OPERATION_COMPLETED
    			Logger.debug("Received message 'OPERATION_COMPLETE'.", "PinUpdateTransactionOperation");
    			
    			operation.getController().onSuccess();
    			break;
    		case 4: { //OPERATION_CANCELED
    			//the operation will be canceled only if it wasn't stopped yet
    			if (!operation.isInterrupted()) {
	    			Logger.debug("Received message 'OPERATION_CANCELED'.", "PinUpdateTransactionOperation");
	    			
	    			//only call the operation controller's canceled method if it is not null
	    			if (operation.getController() != null) {
	    				operation.getController().onCancel();
	    			}
	    			
	    			break;
    			} else {
    				Logger.debug("Operation is already stopped.", "PinUpdateTransactionOperation");
    			}
    		}
    	}
    }
}
