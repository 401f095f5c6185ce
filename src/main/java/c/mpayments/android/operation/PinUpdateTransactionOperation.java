package c.mpayments.android.operation;

import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

/**
 * Sends the PIN the user typed to the payment server for the current transaction. The request runs
 * in PinUpdateTask on its own thread; the results come back through PinUpdateHandler.
 */
public class PinUpdateTransactionOperation extends Operation {

	/**
	 * Replaced by each run(). The listeners interrupt it through this field.
	 */
	Thread thread = null;
	/**
	 * Set only by stop(), and only when the thread was still alive. The Cancel button interrupts
	 * without setting it.
	 */
	private boolean interrupted = false;

	/**
	 * Null while no wait dialog is held; the task then may ask for one.
	 */
	WeakReference<WaitDialog> dialogRef = null;
	/**
	 * Survives recreation of the screen and tells recreate() to build the dialog again. The weak
	 * dialogRef cannot carry that.
	 */
	boolean dialogShown = false;

	/**
	 * Moved forward by the Wait and Back listeners so that the wait starts over.
	 */
	long startTime;

	/**
	 * Built during construction, so the constructing thread must have a Looper. Results are
	 * delivered on that thread.
	 */
	Handler handler = new PinUpdateHandler(this);

	public PinUpdateTransactionOperation(OperationContext controller, PaymentSession session) {
		super(controller, session);
	}

	@Override
	public void run() {
		// Each run starts a new thread and overwrites the field.
		thread = new Thread(new PinUpdateTask(this));
		thread.start();
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", "PinUpdateTransactionOperation");

		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			interrupted = true;
		}
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "PinUpdateTransactionOperation");
		// Only a dialog that is still reachable is dismissed. dialogShown is left as it is.
		if (dialogRef != null && dialogRef.get() != null) {
			Logger.debug("Wait dialog is shown. Dismissing it...", "PinUpdateTransactionOperation");
			if (dialogRef.get().isShowing()) {
				dialogRef.get().dismiss();
			}
			dialogRef.clear();
			dialogRef = null;
		}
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
		Logger.debug("Recreating.", "PinUpdateTransactionOperation");
		// A new dialog is built with the session's current context. The old one is not reused.
		if (dialogShown) {
			Logger.debug("Wait dialog was shown. Recreating...", "PinUpdateTransactionOperation");
			WaitDialog dialog = createWaitDialog();
			dialogRef = new WeakReference<>(dialog);
			dialog.show();
		}
	}

	/**
	 * Whether stop() interrupted the task; its cancel message is then not reported.
	 */
	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Wait and Back restart the wait and keep the task running. Cancel interrupts the task.
	 */
	final WaitDialog createWaitDialog() {
		Logger.debug("Construction wait dialog.", "PinUpdateTransactionOperation");

		WaitDialog dialog = new WaitDialog(getSession().getContext());
		dialog.setLeftButton(StringResources.getString(getSession().getContext(), "wait"),
				new PinUpdateWaitClickListener(this, dialog));
		dialog.setRightButton(StringResources.getString(getSession().getContext(), "cancel"),
				new PinUpdateCancelClickListener(this, dialog));

		// Back goes through the dialog's cancel path, which leaves the task running.
		dialog.setOnCancelListener(new PinUpdateBackCancelListener(this));

		dialog.setTitle(StringResources.getString(getSession().getContext(), "continue_waiting"));
		dialog.setMessage(StringResources.getString(getSession().getContext(), "purchase_wait"));

		return dialog;
	}
}
