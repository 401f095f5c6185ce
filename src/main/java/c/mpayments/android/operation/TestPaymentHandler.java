/*
 * Maps DelayRunnable's result codes to the controller: 0 reports success, 1 reports cancel, and
 * any other code is ignored.
 */
package c.mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

class TestPaymentHandler extends Handler {
	
	final TestPaymentOperation operation;
	
	TestPaymentHandler(TestPaymentOperation operation) {
		this.operation = operation;
	}
	
	public void handleMessage(Message msg) { 
		if(msg.what == 0) {
			operation.getController().onSuccess();
		} else if(msg.what == 1) {
			operation.getController().onCancel();
		}
	}
}
