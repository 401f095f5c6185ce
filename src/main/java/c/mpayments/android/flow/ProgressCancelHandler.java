package c.mpayments.android.flow;

import android.content.Context;
import android.content.DialogInterface;

import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

/**
 * Does the same as ProgressCancelListener: stops the session and pending work, then shows the
 * possibly-charged cancel notice.
 */
class ProgressCancelHandler implements DialogInterface.OnCancelListener{
	final OneTimePaymentService purchaseController;
	
	ProgressCancelHandler(OneTimePaymentService controller){
		this.purchaseController = controller;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled payment by pressing 'back' on the progress dialog.");
		
		/* stop current operation */
		if(purchaseController.getCurrentOperation()!=null){
			purchaseController.getCurrentOperation().stop();
			purchaseController.setCurrentOperation(null);
		}
		
		// Stops the pending operation and empties its slot so it is not stopped again.
		if(purchaseController.selectOperation(true) != null){
			purchaseController.selectOperation(true).stop();
			purchaseController.storeOperation(null, true);
		}
		
		// Text differs from the earlier-step cancel notices because a charge may already have
		// happened.
		ShowMessageOperation oper = new ShowMessageOperation(purchaseController.cancelCallbacks, purchaseController.session);
		oper.setTitle(StringResources.getString(((Context)purchaseController.activityRef.get()), "purchase_canceled"));
		oper.setMessage(StringResources.getString(((Context)purchaseController.activityRef.get()), "purchase_has_been_canceled")+"\n"
		+StringResources.getString(((Context)purchaseController.activityRef.get()), "phone_bill_maybe_charged"));
		
		purchaseController.setCurrentOperation(oper);
		
		oper.run();
	}
}
