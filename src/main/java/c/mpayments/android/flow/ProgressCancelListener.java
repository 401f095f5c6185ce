/*
 * On a progress dialog cancel, stops and clears both the owner's current operation and the one
 * returned by selectOperation(true), then runs a cancel notice that reports to cancelCallbacks.
 */
package c.mpayments.android.flow;

import android.content.Context;
import android.content.DialogInterface;

import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class ProgressCancelListener implements DialogInterface.OnCancelListener{
	final OneTimePaymentService owner;
	
	ProgressCancelListener(OneTimePaymentService controller){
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
		
		// selectOperation(true) is cleared with storeOperation(null, true) after stopping, so
		// later checks see null and skip it.
		if(owner.selectOperation(true) != null){
			owner.selectOperation(true).stop();
			owner.storeOperation(null, true);
		}
		
		ShowMessageOperation oper = new ShowMessageOperation(owner.cancelCallbacks, owner.session);
		oper.setTitle(StringResources.getString(((Context)owner.activityRef.get()), "purchase_canceled"));
		// The message warns that the phone bill may be charged rather than giving the
		// nothing-charged note, and the notice becomes the current operation before it runs.
		oper.setMessage(StringResources.getString(((Context)owner.activityRef.get()), "purchase_has_been_canceled")+"\n"
		+StringResources.getString(((Context)owner.activityRef.get()), "phone_bill_maybe_charged"));
		
		owner.setCurrentOperation(oper);
		
		oper.run();
	}
}
