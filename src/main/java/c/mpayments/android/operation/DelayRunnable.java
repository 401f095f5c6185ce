/*
 * Runs on the worker thread of TestPaymentOperation, waits ten seconds, then posts 0 (success) or
 * 1 (cancel) to its TestPaymentHandler.
 */
package c.mpayments.android.operation;

/**
 * Runnable that simulates posting operation.
 */
class DelayRunnable implements Runnable {
	
	final TestPaymentOperation operation;
	
	DelayRunnable(TestPaymentOperation operation) {
		this.operation = operation;
	}
	
	/** {@inheritDoc} */
	@Override
	public void run() {
		// 0 = success, 1 = canceled
		int msg = 0;
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// An interrupt from TestPaymentOperation.stop() ends the wait early and turns the
			// result into a cancel.
			msg = 1;
		}
		
		operation.handler.sendEmptyMessage(msg);
	}
}
