/*
 * Checks a transaction's status on a background thread and manages a wait dialog offering Wait and
 * Cancel. run starts a TransactionStatusPoller thread that is given this operation. stop and
 * destroy both go through cleanup, which interrupts that thread and dismisses any dialog; recreate
 * shows a fresh dialog when waitDialogShown says one was up. The controller is also held as a
 * PurchaseCallback in host, and setController and getController keep the two views tied together.
 */
package c.mpayments.android.operation;

import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.core.PurchaseCallback;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

public class CheckTransactionStatusOperation extends Operation {
	private PurchaseCallback host = null;
	Thread thread = null;
	/**
	 * A raw WeakReference to the shown dialog, so it can be dismissed later without keeping it
	 * alive; every read casts back to WaitDialog.
	 */
	WeakReference waitDialogRef = null;
	boolean waitDialogShown = false;
	long pendingSince;
	boolean pending = true;
	private String waitMessage = null;
	HttpConnection client;
	/**
	 * Set only when stop or cleanup interrupts a live thread, and exposed through isInterrupted.
	 */
	private boolean interrupted = false;
	
	String url = null;
	
	private static final String TRANSACTION_PATH = "/api/payment/1_2/transaction/";
	private static final int MAX_ATTEMPTS = 2;
	private static final int INITIAL_ATTEMPT = 1;
	private static final long TIMEOUT_MS = 45 * 1000;
	
	/**
	 * Built in a field initializer, so the Handler binds to the Looper of the thread that
	 * constructs this operation, and its messages are handled on that thread.
	 */
	Handler handler = new CheckTransactionStatusHandler(this);
	
	public CheckTransactionStatusOperation(PurchaseCallback host, 
			PaymentSession session, boolean pending, 
			String waitMessage) {
		super(host, session);
		this.host = host;
		this.pending = pending;
		this.waitMessage = waitMessage;
		
		client = new HttpRequest(getSession().getContext(), url);
	}
	
	/**
	 * Takes the HTTP client from the caller instead of building one from the session context.
	 */
	public CheckTransactionStatusOperation(PurchaseCallback host, 
			PaymentSession session, boolean pending, 
			String waitMessage, HttpRequest client) {
		super(host, session);
		this.host = host;
		this.pending = pending;
		this.waitMessage = waitMessage;
		
		this.client = client;
	}
	
	@Override
	public void run() {
		// Each call creates and starts a new poller thread and overwrites the previous reference,
		// so stop and cleanup only reach the latest thread.
		this.thread = new Thread(new TransactionStatusPoller(this));
		thread.start();
	}
	
	
	@Override
	public void stop() {
		Logger.debug("Stopping.", "CheckTransactionStatusOperation");
		cleanup();
		
		// Cleared so that a later recreate doesn't rebuild the dialog for a stopped operation.
		this.waitDialogShown = false;
		
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			this.interrupted = true;
		}
	}

	public PurchaseCallback getHost() {
		return this.host;
	}
	
	@Override
	public void destroy() {
		Logger.debug("Destroying.", "CheckTransactionStatusOperation");
		cleanup();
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
		Logger.debug("Recreating.", "CheckTransactionStatusOperation");
		// Rebuilds only when the flag shows a dialog was up. The new dialog replaces the weak
		// reference, so cleanup dismisses this one.
		if (waitDialogShown) {
			Logger.debug("Wait dialog was shown. Recreating...", "CheckTransactionStatusOperation");
			WaitDialog dialog = createWaitDialog();
			waitDialogRef = new WeakReference(dialog);
			dialog.show();
		}
	}
	
	@Override
	public void setController(OperationContext controller) {
		// A null controller clears host. A controller that isn't a PurchaseCallback leaves host at
		// its old value while the base field still changes, and getController reports host.
		if (controller == null) {
			host = null;
		} else if (controller instanceof PurchaseCallback) {
			host = (PurchaseCallback) controller;
		}
		
		super.setController(controller);
	}
	
	@Override
	public OperationContext getController() {
		return getHost();
	}
	
	final WaitDialog createWaitDialog() {
		Logger.debug("Construction wait dialog.", "CheckTransactionStatusOperation");
		
		WaitDialog dialog = new WaitDialog(getSession().getContext());
		dialog.setLeftButton(StringResources.getString(getSession().getContext(), "wait"), 
				new CheckWaitClickListener(this, dialog));
		dialog.setRightButton(StringResources.getString(getSession().getContext(), "cancel"), 
				new CheckCancelClickListener(this, dialog));
		
		dialog.setOnCancelListener(new CheckBackCancelListener(this));
		
		dialog.setTitle(StringResources.getString(getSession().getContext(), "continue_waiting"));
		dialog.setMessage(StringResources.getString(getSession().getContext(), "purchase_wait"));
		dialog.setMessage(waitMessage);
		
		return dialog;
	}
	
	public boolean isPending() {
		return pending;
	}
	
	/**
	 * Also stamps pendingSince with the current time, whichever value is set.
	 */
	public void setPending(boolean pending) {
		this.pending = pending;
		this.pendingSince = System.currentTimeMillis();
	}
	
	public boolean isInterrupted() {
		return interrupted;
	}
	
	/**
	 * Interrupts a live poller thread, then dismisses the dialog if it is still referenced and
	 * showing. It then drops the reference, so a repeated call only repeats the interrupt check.
	 */
	final void cleanup() {
		Logger.debug("Cleanup.", "CheckTransactionStatusOperation");
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			this.interrupted = true;
		}		
		
		if (waitDialogRef != null && waitDialogRef.get() != null) {
			Logger.log("Wait dialog is shown. Dismissing it...");
			if (((WaitDialog) waitDialogRef.get()).isShowing()) {
				((WaitDialog) waitDialogRef.get()).dismiss();
			}
			waitDialogRef.clear();
			waitDialogRef = null;
		}
	}
}
