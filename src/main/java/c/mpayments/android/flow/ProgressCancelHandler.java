/*
 * Handles cancelling the progress dialog. It stops and clears the owner's current operation and
 * the operation returned by selectOperation(true), then shows a cancel notice as the new current
 * operation.
 */
package c.mpayments.android.flow;

import android.content.Context;
import android.content.DialogInterface;

import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class ProgressCancelHandler implements DialogInterface.OnCancelListener{
	final OneTimePaymentService owner;
	
	ProgressCancelHandler(OneTimePaymentService controller){
		this.owner = controller;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled payment by pressing 'back' on the progress dialog.");
		
		/* stop current operation */
		if(owner.getCurrentOperation()!=null){
			owner.getCurrentOperation().stop();
			owner.setCurrentOperation(null);
		}
		
		// Each slot is cleared after stop, here through storeOperation(null, true), so a later
		// cancel or cleanup finds null and does not stop the same operation again.
		if(owner.selectOperation(true) != null){
			owner.selectOperation(true).stop();
			owner.storeOperation(null, true);
		}
		
		ShowMessageOperation oper = new ShowMessageOperation(owner.cancelCallbacks, owner.session);
		oper.setTitle(StringResources.getString(((Context)owner.activityRef.get()), "purchase_canceled"));
		// The notice says the phone bill may be charged, instead of the nothing-charged note used
		// on other cancel paths.
		oper.setMessage(StringResources.getString(((Context)owner.activityRef.get()), "purchase_has_been_canceled")+"\n"
		+StringResources.getString(((Context)owner.activityRef.get()), "phone_bill_maybe_charged"));
		
		owner.setCurrentOperation(oper);
		
		oper.run();
	}
}
