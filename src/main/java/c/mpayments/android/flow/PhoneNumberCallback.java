/*
 * Continues the purchase after the phone number prompt: success runs payment initialization again,
 * cancel shows a cancel notice, and failure is only logged.
 */
package c.mpayments.android.flow;

import android.content.Context;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operations.PaymentInitializationOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

/**
 * Callback for the phone number step; completion starts payment initialization.
 */
class PhoneNumberCallback implements OperationContext{
	final OneTimePaymentService pcontroller;
	
	PhoneNumberCallback(OneTimePaymentService controller){
		this.pcontroller = controller;
	}
	
	@Override
	public void onSuccess() {
		
		// Initialization runs again with the same session and paymentInitCallback, and it becomes
		// the current operation before it starts.
		PaymentInitializationOperation op = new PaymentInitializationOperation(
				pcontroller.paymentInitCallback, pcontroller.session);
		pcontroller.setCurrentOperation(op);
		op.run();
	}
	
	@Override
	public void onFailure() {
		// The prompt is not expected to report failure, so nothing is shown and the flow stops
		// here.
		Logger.debug("Reached impossible state.");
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
				((Context) pcontroller.activityRef.get()),
				"purchase_has_been_canceled")
				+ "\n"
				+ StringResources.getString(
						((Context) pcontroller.activityRef.get()),
						"nothing_charged_note"));
		pcontroller.setCurrentOperation(op);
		op.run();
	}
}
