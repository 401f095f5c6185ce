package c.mpayments.android.operations;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

public class ShowPendingTransactionDialogOperation extends Operation {
	private WeakReference<WaitDialog> dialogRef = null;
	
	/**
	 * Keeps track if the dialog was shown or not so that later it can be recreated if
	 * necessary.
	 */
	boolean dialogShown = false;

	public ShowPendingTransactionDialogOperation(OperationContext controller,
			PaymentSession session) {
		super(controller, session);
	}

	@Override
	public void run() {
		// The dialog is held only weakly, so the local keeps it reachable until show().
		WaitDialog dialog = createPendingDialog();
		dialogRef = new WeakReference<>(dialog);
		dialog.show();
		
		// Set after show so that recreate() builds a new dialog for the new context when the
		// screen is recreated.
		dialogShown = true;
	}

	@Override
	public void stop() {
		// Only logs: the dialog stays until destroy() dismisses it or a listener closes it.
		Logger.debug("Stopping.", "ShowPendingTransactionDialogOperation");
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "ShowPendingTransactionDialogOperation");
    	
    	//if the dialog is showing, then dismiss it
    	if (dialogRef != null && dialogRef.get() != null) {
    		// Dismiss is called only while the dialog is showing, then the reference is dropped so
    		// a later destroy does nothing.
    		if (dialogRef.get().isShowing()) {
    			dialogRef.get().dismiss();
    		}
    		
    		dialogRef.clear();
    		dialogRef = null;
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
		Logger.debug("Recreating.", "ShowPendingTransactionDialogOperation");
		
		// dialogShown is never reset in this class, so every recreate shows the dialog again
		// unless something outside clears the flag.
		if (dialogShown) {
			//create the dialog again
			WaitDialog dialog = createPendingDialog();
			dialogRef = new WeakReference<>(dialog);
			
			dialog.show();
		}
	}
	
	/**
	 * Constructs the dialog but doesn't show it
	 */
	private WaitDialog createPendingDialog() {
		WaitDialog thisDialog = new WaitDialog(getSession().getContext());
		
        thisDialog.setTitle(StringResources.getString(getSession().getContext(), "check_last_purchase"));
        thisDialog.setMessage(StringResources.getString(getSession().getContext(), "pending_purchase_message"));
        
        // Each listener gets this operation and the dialog it belongs to, so one built by
        // recreate() is answered the same way.
        thisDialog.setLeftButton(StringResources.getString(getSession().getContext(),"yes"), new PendingYesListener(this, thisDialog));
        thisDialog.setRightButton(StringResources.getString(getSession().getContext(),"no"), new PendingNoListener(this, thisDialog));
        
        thisDialog.setOnCancelListener(new PendingCancelListener(this, thisDialog));
        
        return thisDialog;
	}

}
