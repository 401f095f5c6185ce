/*
 * Runs on the Timer thread when the wait period ends and posts code 5 so that SmsHandler shows the
 * wait dialog, unless one is already shown.
 */
package c.mpayments.android.operation;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
	
	final WaitSmsOperation operation;
	
	TimeoutTask(WaitSmsOperation operation) {
		this.operation = operation;
	}
	
	@Override
	public void run() {
		if(!operation.waitDialogShown) {
			// show wait dialog
			operation.handler.sendEmptyMessage(5);
		}
	}
}
