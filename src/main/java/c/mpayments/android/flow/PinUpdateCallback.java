/*
 * Follows the PIN update transaction. Success fetches purchase instructions again through
 * instructionsCallback. Cancel shows a notice with only the nothing-charged note, and failure
 * shows a please-try-again message. Each notice is set as the current operation before it runs.
 */
package c.mpayments.android.flow;

import android.content.Context;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operations.GetPurchaseInstructionOperation;
import c.mpayments.android.util.StringResources;

/**
 * Callback for the PIN update step; completion moves on to fetching purchase instructions.
 */
class PinUpdateCallback implements OperationContext{
	final OneTimePaymentService pcontroller;
	
	PinUpdateCallback(OneTimePaymentService controller){
		this.pcontroller = controller;
	}
	
	@Override
	public void onSuccess() {
		
		// This repeats the instruction fetch with the same operation type and callback as the
		// payment initialization path, so both paths continue the same way.
		GetPurchaseInstructionOperation oper = new GetPurchaseInstructionOperation(
				pcontroller.instructionsCallback, pcontroller.session);

		pcontroller.setCurrentOperation(oper);
		oper.run();
	}
	
	@Override
	public void onCancel() {
		// The notice reports to cancelCallbacks; the activity is cast to Context for
		// StringResources.
		ShowMessageOperation op = new ShowMessageOperation(
				pcontroller.cancelCallbacks, pcontroller.session);
		op.setTitle(StringResources.getString(
				((Context) pcontroller.activityRef.get()), "purchase_canceled"));
		op.setMessage(StringResources.getString(
				((Context) pcontroller.activityRef.get()), "nothing_charged_note"));
		pcontroller.setCurrentOperation(op);
		op.run();
	}
	
	@Override
	public void onFailure() {
		// The notice reports to purchaseFailedCallback, with the same text as PinDialogCallback's
		// failure message.
		ShowMessageOperation op = new ShowMessageOperation(
				pcontroller.purchaseFailedCallback, pcontroller.session);
		op.setTitle(StringResources.getString(
				((Context) pcontroller.activityRef.get()),
				"purchase_unsuccessfull"));
		op.setMessage(StringResources.getString(
				((Context) pcontroller.activityRef.get()), "please_try_again")
				+ "\n"
				+ StringResources.getString(
						((Context) pcontroller.activityRef.get()),
						"nothing_charged_note"));
		pcontroller.setCurrentOperation(op);
		op.run();
	}
}
