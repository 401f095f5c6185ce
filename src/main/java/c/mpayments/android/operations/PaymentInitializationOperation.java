/*
 * Runs the payment-initialization request on a background thread and manages the wait dialog that
 * may be offered while it takes long. run starts a PaymentInitializationTask, which writes
 * startTime, httpRequest and paymentInitialization on this object and reports its outcome as
 * messages to handler. stop interrupts that thread. destroy dismisses and drops the wait dialog,
 * and recreate builds and shows a new one when waitDialogShown is set.
 */
package c.mpayments.android.operations;

import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.model.status.ErrorResponse;
import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

public class PaymentInitializationOperation extends Operation {

	private static final String TAG = "PaymentInitializationOperation";
			
	private static final String TRANSACTION_PATH = "/api/payment/1_2/transaction/"; 

	Thread thread = null;
	/**
	 * Set only when stop finds the thread still alive, so a stop before run or after the thread
	 * has ended leaves it false.
	 */
	private boolean stopRequested=false;
	/**
	 * While this is null, the task sends the show-wait-dialog message on every retry past the 10 s
	 * mark; once it holds a dialog those messages stop.
	 */
	WeakReference<WaitDialog> waitDialogRef = null;
	boolean waitDialogShown = false;
	/**
	 * Milliseconds since the epoch when the task began, compared against the 10 s wait-dialog
	 * threshold.
	 */
	long startTime;	

	private static final int MAX_RETRY_COUNT = 50;
	private final static int RETRY_DELAY_MS = 2000;
	private static final long WAIT_TIMEOUT_MS = 10000;
	private static final String DEFAULT_LANGUAGE = "EN";

	private static final String PARAM_API_KEY = "apikey";
	private static final String PARAM_MCC_MNC = "mccmnc";	
	private static final String PARAM_PRICE_ID = "priceid";
	private static final String PARAM_LANGUAGE = "language";
	private static final String PARAM_CLIENT_ID = "clientid";
	private static final String PARAM_ACCESS_CHANNEL = "accesschannel";
	private static final String PARAM_COUNTRY = "country";
	private static final String PARAM_WALLET = "wallet";
	private static final String PARAM_PAYMENT_TYPE = "paymenttype";	
	private static final String PARAM_MSISDN = "msisdn";	

	ErrorResponse paymentInitialization;

	HttpConnection httpRequest;

	Handler handler = new PaymentHandler(this);

	public PaymentInitializationOperation(OperationContext controller, PaymentSession session) {
		super(controller, session);		
	}

	@Override
	public void run() {
		thread = new Thread(new PaymentInitializationTask(this));
		thread.start();
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", TAG);
		if (thread != null && thread.isAlive()) {
			// The interrupt makes a pending Thread.sleep in the task throw, or trips its
			// interrupted check after a parsed response; either way the task sends the canceled
			// message and returns.
			thread.interrupt();
			stopRequested = true;
		}
	}

	@Override
	public void destroy() {		
		Logger.debug("Destroying.", TAG);
		if (waitDialogRef != null) {						
			// The dialog is held weakly and may already be gone; the reference is only cleared and
			// nulled when its dialog still exists.
			if (waitDialogRef.get() != null) {
				Logger.debug("Wait dialog is shown. Dismissing it...");				
				if (waitDialogRef.get().isShowing()) {
					waitDialogRef.get().dismiss();
				}
				waitDialogRef.clear();
				waitDialogRef = null;
			}		
		}
	}
	
	public boolean isStopRequested() {
		return stopRequested;
	}

	@Override
	public void pause() {
		// nothing to do
	}

	@Override
	public void resume() {		
		// nothing to do
	}

	@Override
	public void recreate() {
		Logger.debug("Recreating.", TAG);
				
		if (waitDialogShown) {			
			Logger.debug("Wait dialog was shown. Recreating...", TAG);
			// A fresh dialog is built from the session's current context and shown at once, and
			// the new reference also stops further show-wait-dialog messages from the task.
			WaitDialog dialog = createWaitDialog();
			waitDialogRef = new WeakReference<>(dialog);
			dialog.show();
		}						
	}
	
	final WaitDialog createWaitDialog() {
		Logger.debug("Construction wait dialog.", TAG);
		WaitDialog wd = new WaitDialog(getSession().getContext());
		// The left button uses the 'wait' string and the right the 'cancel' string; each has its
		// own listener holding this operation and the dialog, and back-key cancellation goes to a
		// third listener.
		wd.setLeftButton(StringResources.getString(getSession().getContext(), "wait"), new ContinueWaitDialogListener(this, wd));
		wd.setRightButton(StringResources.getString(getSession().getContext(), "cancel"),new CancelWaitDialogListener(this, wd));
		wd.setOnCancelListener(new BackWaitDialogListener(this));
		wd.setTitle(StringResources.getString(getSession().getContext(), "continue_waiting"));
		wd.setMessage(StringResources.getString(getSession().getContext(), "purchase_wait"));
		return wd;
	}

}
