package c.mpayments.android.operation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;

/**
 * Continues the transaction after the user changed the network settings: it waits on a worker
 * thread until a network connection is up again, so that the transaction can be asked for again.
 * Messages: 1 completed, 2 failed (no connection in time), 4 canceled.
 */
public class ContinueTransactionOperation extends Operation {

	private static final String TAG = "ContinueTransactionOperation";

	/**
	 * Replaced by each run().
	 */
	Thread thread = null;
	private boolean stopped = false;

	/**
	 * Built during construction, so the constructing thread must have a Looper. Results are
	 * delivered on that thread.
	 */
	Handler handler = new ContinueTransactionHandler(this);

	public ContinueTransactionOperation(OperationContext controller, PaymentSession session) {
		super(controller, session);
	}

	@Override
	public void run() {
		Logger.debug("Running ...", TAG);
		thread = new Thread(new ContinueTransactionTask(this));
		thread.start();
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", TAG);
		// Only a live thread is interrupted and marked stopped. Stopping after the task has ended
		// leaves stopped false.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			stopped = true;
		}
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", TAG);
	}

	@Override
	public void pause() {
		// no op
	}

	@Override
	public void resume() {
		// no op
	}

	@Override
	public void recreate() {
		// nothing is shown
	}

	/**
	 * Read by the handler to tell a cancel caused by stop() from any other.
	 */
	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Whether any network connection is up.
	 */
	final boolean isConnected() {
		// Called from the worker thread on every try.
		ConnectivityManager manager = (ConnectivityManager) getSession().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
