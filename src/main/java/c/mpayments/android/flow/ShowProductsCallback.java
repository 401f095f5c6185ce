/*
 * Continues after the product list. Once the user confirms a product, it shows the progress dialog
 * and starts a test payment or payment initialization. Cancel reports a cancelled purchase
 * straight to the listener, and failure is only logged.
 */
package c.mpayments.android.flow;

import android.content.Context;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.TestPaymentOperation;
import c.mpayments.android.operations.PaymentInitializationOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class ShowProductsCallback implements OperationContext{
	final OneTimePaymentService pcontroller;
	
	ShowProductsCallback(OneTimePaymentService controller){
		this.pcontroller = controller;
	}
	
	@Override
	public void onSuccess() {
		Logger.debug("Product chosen and payment confirmed.");
		// The processing text joins two strings on separate lines and is stored in the session
		// before the dialog is shown.
		String processingMessage = StringResources.getString(
				((Context) pcontroller.activityRef.get()),
				"processing_please_wait")
				+ "\n"
				+ StringResources.getString(
						((Context) pcontroller.activityRef.get()),
						"processing1");
		// The cancel listener is attached before show, so cancelling the dialog reaches
		// dialogCancelListener while the steps below run.
		pcontroller.session.getDialog().setOnCancelListener(
				pcontroller.dialogCancelListener);
		pcontroller.session.setProcessingMessage(processingMessage);
		pcontroller.session.setWaiting(true);
		pcontroller.session.getDialog().show();

		// Same branch as the preselected path in GetPurchaseProductsCallback: test mode skips
		// payment initialization.
		if (pcontroller.session.getRequest().isTestModeEnabled()) {
			// go to test payment
			TestPaymentOperation op = new TestPaymentOperation(
					pcontroller.purchaseResultCallback, pcontroller.session);
			pcontroller.setCurrentOperation(op);
			op.run();
		}
		else{
			PaymentInitializationOperation op = new PaymentInitializationOperation(
					pcontroller.paymentInitCallback, pcontroller.session);
			pcontroller.setCurrentOperation(op);
			op.run();
		}
	}
	
	@Override
	public void onFailure() {
		Logger.debug("Impossible state.");
	}
	
	@Override
	public void onCancel() {
		Logger.debug("Product choosing operation CANCELED.");
		// No notice is shown here; the response built by the owner goes to onPurchaseCanceled, if
		// the listener is still referenced.
		PurchaseResponse response = pcontroller.buildResponse();
		if(pcontroller.listenerRef.get()!=null)
			pcontroller.listenerRef.get().onPurchaseCanceled(response);
	}
}
