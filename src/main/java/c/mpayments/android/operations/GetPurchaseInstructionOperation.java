package c.mpayments.android.operations;

import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

public class GetPurchaseInstructionOperation extends Operation {
	private static final int MAX_RETRY_COUNT = 50;
	/**
	 * 60 * 1000 = 60000 ms, the wait before the dialog is offered.
	 */
	private static final long WAIT_TIMEOUT_MS = 60 * 1000;
	/**
	 * With 50 tries, 50 * 2000 = 100000 ms of delay at the least.
	 */
	private static final int RETRY_DELAY_MS = 2000;
	private static final String TRANSACTION_PATH = "/api/payment/1_2/transaction/";
	
	Thread worker = null;
	/**
	 * Keeps track if the current operation is stopped of not.
	 */
	private boolean stopped = false;
	
	/**
	 * This field is not final to be able to be recreated.
	 */
	WeakReference<WaitDialog> waitDialogRef = null;
	
	/**
	 * Keeps track of if the wait dialog was shown or not. If true, the dialog
	 * should be recreated at orientation changes.
	 */
	boolean waitDialogShown = false;
	
	long lastActivityTime;
	
	Handler handler = new OperationMessageHandler(this);
	
	public GetPurchaseInstructionOperation(OperationContext controller,
			PaymentSession session) {
		super(controller, session);
	}

	@Override
	public void run() {
		// Each call starts a new worker; a worker already running is not stopped.
		worker = new Thread(new GetPurchaseInstructionTask(this));
		worker.start();
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", "GetPurchaseInstructionOperation");
		
		// stopped is set only when a live worker was interrupted; stopping before run or after the
		// task ended leaves it false.
		if (worker != null && worker.isAlive()) {
			//interrupt the worker thread in order to stop the task
			worker.interrupt();
			
			stopped = true;
		}
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "GetPurchaseInstructionOperation");
		
		// The dialog may already be collected, so the reference is tested before it is dismissed.
		if (waitDialogRef != null && waitDialogRef.get() != null) {
			Logger.debug("Wait dialog is shown. Dismissing it...");
			if (waitDialogRef.get().isShowing()) {
				waitDialogRef.get().dismiss();
			}
			
			waitDialogRef.clear();
			waitDialogRef = null;
		}
	}

	@Override
	public void pause() {
		//ignore
	}

	@Override
	public void resume() {
		//ignore
	}

	@Override
	public void recreate() {
		Logger.debug("Recreating.", "GetPurchaseInstructionOperation");
		
		// Depends on waitDialogShown, which the dialog listeners reset, so a dialog the user
		// closed is not recreated.
		if (waitDialogShown) {
			Logger.debug("Wait dialog was shown. Recreating...", "GetPurchaseInstructionOperation");
			
			// Shown at once, while the strong reference returned by createWaitDialog still keeps
			// the dialog alive.
			WaitDialog dialog = createWaitDialog();
			waitDialogRef = new WeakReference<>(dialog);
			
			dialog.show();
		}
	}
	
	/**
	 * Gets whether this operation is stopped or not
	 * @return true if the operation is stopped or false otherwise
	 */
	public boolean isStopped() {
		return stopped;
	}

	/**
	 * The dialog is built from the session's context, so it must be rebuilt when the context
	 * changes, as in recreate().
	 */
	final WaitDialog createWaitDialog() {
		Logger.debug("Construction wait dialog.", "GetPurchaseInstructionOperation");
    	
    	//create the dialog for waiting/canceling the operation
    	WaitDialog waitDialog = new WaitDialog(getSession().getContext());
    	waitDialog.setLeftButton(StringResources.getString(getSession().getContext(), "wait"), new WaitDialogClickListener(this, waitDialog));
    	waitDialog.setRightButton(StringResources.getString(getSession().getContext(), "cancel"), new WaitDialogCancelClickListener(this, waitDialog));
    	waitDialog.setOnCancelListener(new WaitDialogCancelListener(this));
    	
    	//set the texts to be shown
    	waitDialog.setTitle(StringResources.getString(getSession().getContext(), "continue_waiting"));
    	waitDialog.setMessage(StringResources.getString(getSession().getContext(), "purchase_wait"));
    	
    	return waitDialog;
	}
	
}
