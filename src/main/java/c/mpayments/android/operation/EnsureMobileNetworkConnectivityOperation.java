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
 * Makes sure the payment page is reached over the mobile network, which identifies the
 * subscriber. When another network (Wi-Fi) is active, Wi-Fi is switched off and the mobile
 * network awaited on a worker thread; if it does not come, the operation fails so that the user
 * can switch by hand. Messages: 1 completed, 2 failed, 4 canceled.
 */
public class EnsureMobileNetworkConnectivityOperation extends Operation {

	private static final String TAG = "EnsureMobileNetworkConnectivityOperation";

	/**
	 * Replaced by each run().
	 */
	Thread thread = null;
	private boolean stopped = false;

	/**
	 * Built during construction, so the constructing thread must have a Looper. Results are
	 * delivered on that thread.
	 */
	Handler handler = new MobileNetworkHandler(this);

	public EnsureMobileNetworkConnectivityOperation(OperationContext controller, PaymentSession session) {
		super(controller, session);
	}

	@Override
	public void run() {
		Logger.debug("Running ...", TAG);
		thread = new Thread(new MobileNetworkTask(this));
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
	 * Whether the active network is a connected mobile network.
	 */
	final boolean isOnMobileNetwork() {
		// Called from the worker thread before and during the wait.
		ConnectivityManager manager = (ConnectivityManager) getSession().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only TYPE_MOBILE counts. A connected Wi-Fi or any other type returns false, and no
		// active network gives null.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
