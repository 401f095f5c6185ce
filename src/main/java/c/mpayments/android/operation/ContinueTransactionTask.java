/*
 * Runs on the operation's worker thread and reports through operation.handler. Each run sends
 * exactly one message: 1 when connected, 4 on interrupt, 2 after the last try.
 */
package c.mpayments.android.operation;

import c.mpayments.android.util.Logger;

/**
 * Checks every 2000 ms, up to 30 times, whether a network connection is up.
 */
class ContinueTransactionTask implements Runnable {

	final ContinueTransactionOperation operation;

	ContinueTransactionTask(ContinueTransactionOperation operation) {
		this.operation = operation;
	}

	@Override
	public void run() {
		// The check comes before each sleep, so a connection that is already up is reported at
		// once. The worst case is 30 checks and 30 sleeps, about 60 s, with no check after the
		// last sleep.
		for (int i = 0; i < 30; i++) {
			if (operation.isConnected()) {
				Logger.debug("Network is connected. Sending 'OPERATION_COMPLETED' message.",
						"ContinueTransactionOperation");
				operation.handler.sendEmptyMessage(1);
				return;
			}

			Logger.debug("Try #" + (i + 1) + ": no network yet. Retrying after 2000ms...",
					"ContinueTransactionOperation");
			try {
				// An interrupt from stop() ends up here, at the current sleep or the next one.
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted. Sending 'OPERATION_CANCELED' message.",
						"ContinueTransactionOperation");
				operation.handler.sendEmptyMessage(4);
				return;
			}
		}

		Logger.debug("Reached MAX_RETRY_COUNT (30). Sending 'OPERATION_FAILED' message.",
				"ContinueTransactionOperation");
		operation.handler.sendEmptyMessage(2);
	}

}
