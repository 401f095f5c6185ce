/*
 * Turns the update task's codes 1, 2 and 4 into log lines. It then calls the controller's
 * onSuccess for every message, unknown codes included, so the caller continues the same way after
 * completion, failure or cancel.
 */
package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class ResourceUpdatingHandler extends Handler {
	final ResourceUpdatingOperation operation;
	
	ResourceUpdatingHandler(ResourceUpdatingOperation op) {
		operation = op;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETED'.", "ResourceUpdatingOperation");
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.", "ResourceUpdatingOperation");
			break;
		case 4:
			Logger.debug("Received messge 'OPERATION_CANCELED'.", "ResourceUpdatingOperation");
			break;
		default:
			break;
		};
		
		Logger.debug("Finished.", "ResourceUpdatingOperation");
		operation.getController().onSuccess();
	}
}
