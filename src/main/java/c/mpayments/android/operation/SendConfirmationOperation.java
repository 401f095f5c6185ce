/*
 * Sends the user's yes or no confirmation for a transaction on a SendConfirmationTask thread, and
 * shows a Wait/Cancel dialog when the reply is slow. The task and the dialog listeners share this
 * object's package fields: waitStartTime drives the 20-second dialog timer, and waitDialogRef and
 * waitDialogShown track the dialog. handler carries results back to the Looper thread that built
 * the operation.
 */
package c.mpayments.android.operation;

import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

public class SendConfirmationOperation extends Operation {
	private static final String TRANSACTION_PATH = "/1/api/dmb/transaction/";
	private static final String API_KEY_PARAM = "apikey";
	private static final String USERNAME_PARAM = "username";
	private static final String PASSWORD_PARAM = "password";
	private static final String CONFIRMED_PARAM = "confirmed";
	private static final String ACCESS_CHANNEL_PARAM = "accesschannel";
	
	/**
	 * Turned into the request value "yes" or "no" by the task.
	 */
	boolean confirmed = false;
	Thread thread = null;
	private boolean stopped = false;
	WeakReference<WaitDialog> waitDialogRef = null;
	boolean waitDialogShown = false;
	
	Handler handler = new SendConfirmationHandler(this);
	/**
	 * Written when the task starts and by the Wait and Back listeners. The task compares it
	 * against WAIT_TIMEOUT_MS after each retry sleep.
	 */
	long waitStartTime;
	
	/**
	 * At most 50 tries with a 2000 ms sleep after each, so the task sleeps at least 100 seconds
	 * before sending its final failure.
	 */
	static final int MAX_RETRIES = 50;
	static final int RETRY_DELAY_MS = 2000;
	static final long WAIT_TIMEOUT_MS = 20 * 1000;
	
	public SendConfirmationOperation(OperationContext controller, PaymentSession session, boolean confirmed) {
		super(controller, session);
		
		this.confirmed = confirmed;
	}
	
	@Override
	public void run() {
		thread = new Thread(new SendConfirmationTask(this));
		thread.start();
	}
	
	@Override
	public void stop() {
		Logger.debug("Stopping.", "SendConfirmationOperation");
		
		// stopped is set and onCancel is called only while the thread is still alive;
		// SendConfirmationHandler then drops the task's own cancel message.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			stopped = true;
			
			getController().onCancel();
		}
	}
	
	@Override
	public void destroy() {
		Logger.debug("Destroying.", "SendConfirmationOperation");
		// Dismisses and forgets the wait dialog but leaves the worker thread running.
		if (waitDialogRef != null && waitDialogRef.get() != null) {
			Logger.log("Wait dialog is shown. Dismissing it...");
			if (waitDialogRef.get().isShowing()) {
				waitDialogRef.get().dismiss();
			}
			waitDialogRef.clear();
			waitDialogRef = null;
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
		Logger.debug("Recreating.", "SendConfirmationOperation");
		// Rebuilds the wait dialog directly rather than through the handler, and leaves
		// waitDialogShown true.
		if (waitDialogShown) {
			Logger.debug("Wait dialog was shown. Recreating...", "SendConfirmationOperation");
			WaitDialog dialog = createWaitDialog();
			waitDialogRef = new WeakReference<>(dialog);
			dialog.show();
		}
	}
	
	public boolean isStopped() {
		return stopped;
	}

	final WaitDialog createWaitDialog() {
		Logger.debug("Construction wait dialog.", "SendConfirmationOperation");
		
		WaitDialog dialog = new WaitDialog(getSession().getContext());
		dialog.setLeftButton(StringResources.getString(getSession().getContext(), "wait"), 
				new SendConfirmationWaitClickListener(this, dialog));
		dialog.setRightButton(StringResources.getString(getSession().getContext(), "cancel"), 
				new SendConfirmationCancelClickListener(this, dialog));
		
		dialog.setOnCancelListener(new SendConfirmationBackCancelListener(this));
		
		dialog.setTitle(StringResources.getString(getSession().getContext(), "continue_waiting"));
		dialog.setMessage(StringResources.getString(getSession().getContext(), "purchase_wait"));
		
		return dialog;
	}
}
