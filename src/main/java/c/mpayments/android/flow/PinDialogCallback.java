/*
 * Reacts to the PIN dialog. A received PIN starts a PIN update transaction. Failure shows a retry
 * message whose result goes to purchaseFailedCallback. Cancel shows a short notice whose result
 * goes to cancelCallbacks. Each new operation is stored as current before it runs.
 */
package c.mpayments.android.flow;

import android.content.Context;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.PinUpdateTransactionOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class PinDialogCallback implements OperationContext {
	
	final OneTimePaymentService pcontroller;
	
	PinDialogCallback(OneTimePaymentService controller){
		this.pcontroller = controller;
	}

	@Override
	public void onFailure() {
    	// The failure text puts please-try-again and the nothing-charged note on separate lines.
    	ShowMessageOperation op = new ShowMessageOperation(pcontroller.purchaseFailedCallback, pcontroller.session);
    	op.setTitle(StringResources.getString(((Context)pcontroller.activityRef.get()), "purchase_unsuccessfull"));
    	op.setMessage(StringResources.getString(((Context)pcontroller.activityRef.get()), "please_try_again")+"\n"
    			+StringResources.getString(((Context)pcontroller.activityRef.get()), "nothing_charged_note"));
    	pcontroller.setCurrentOperation(op);
    	op.run();
	}
	
	@Override
	public void onSuccess() {
		Logger.debug("Succesfuly got the PIN.", "CentiliPaymentService");
		// The update's result goes to the PIN-update callback, which asks for the instruction again.
		PinUpdateTransactionOperation op = new PinUpdateTransactionOperation(pcontroller.pinUpdateCallback, pcontroller.session);
		pcontroller.setCurrentOperation(op);
		op.run();
	}
	
	@Override
	public void onCancel() {
    	// show the cancel notice
    	ShowMessageOperation op = new ShowMessageOperation(pcontroller.cancelCallbacks, pcontroller.session);
    	op.setTitle(StringResources.getString(((Context)pcontroller.activityRef.get()), "purchase_canceled"));
    	// Unlike most cancel notices in this flow, the message is only the nothing-charged note,
    	// without the has-been-cancelled line.
    	op.setMessage(StringResources.getString(((Context)pcontroller.activityRef.get()), "nothing_charged_note"));
    	pcontroller.setCurrentOperation(op);
    	op.run();
	}
	
}
