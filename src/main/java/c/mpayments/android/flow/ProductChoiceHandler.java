/*
 * Continues the offline purchase once the user has chosen a product and confirmed the payment. The
 * progress dialog is shown, and the package offer's billing type picks the next step. MO and MT
 * offers run a test payment in test mode, or otherwise send the purchase SMS. Any other billing
 * type is reported as a failure. Cancel reports straight to the listener.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.core.Operation;
import c.mpayments.android.operation.SmsSendOperation;
import c.mpayments.android.operation.TestPaymentOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

/**
 * Handles the result of the product choosing step.
 */
class ProductChoiceHandler implements OperationContext {

    /**
     * Shared controller; its purchaseState must already hold the chosen package offer.
     */
    final PurchaseController flow;


    ProductChoiceHandler(final PurchaseController flow) { this.flow = flow; }


    @Override
	public void onSuccess() {
		Logger.log("Product chosen and payment confirmed.", "CentiliOfflinePaymentService");
        final String processing = StringResources.getString(flow.activityRef.get(),
                "processing_please_wait") + "\n" + StringResources.getString(flow.activityRef.get(), "processing1");

        // The listener is set before show(), so a cancel during processing reaches
        // flow.cancelListener.
        flow.purchaseState.getDialog().setOnCancelListener(flow.cancelListener);
        flow.purchaseState.setProcessingMessage(processing);
        // The waiting flag is set before the long step starts.
        flow.purchaseState.setWaiting(true);
        flow.purchaseState.getDialog().show();

        final String billingType = flow.purchaseState.getPackageOffer().getBillingType();
		// The match ignores case, so "mo" and "Mt" are accepted too.
		if (billingType.equalsIgnoreCase("MO") || billingType.equalsIgnoreCase("MT")) {
			Logger.log("Billing type: " + billingType);

			if (flow.purchaseState.getRequest().isTestModeEnabled()) {
				// Test mode sends no SMS; the test operation reports directly to resultCallback.
				final Operation operation = new TestPaymentOperation(flow.resultCallback, flow.purchaseState);
                flow.setCurrentOperation(operation);
				operation.run();
			} else {
                String info = StringResources.getString(flow.activityRef.get(),
                        "processing_please_wait") + "\n" + StringResources.getString(flow.activityRef.get(), "processing2");
                // The message is switched to the second step just before the SMS is sent.
                flow.purchaseState.setProcessingMessage(info);

                final Operation operation = new SmsSendOperation(flow.smsSendCallback, flow.purchaseState,
                        flow.purchaseState.isActive());
                flow.setCurrentOperation(operation);
				operation.run();

                // After run() returns, the dialog shows the third step and cannot be cancelled;
                // OfflineSmsSendHandler.onSuccess makes it cancelable again.
                info = StringResources.getString(flow.activityRef.get(),
                                    "processing_please_wait") + "\n" + StringResources.getString(flow.activityRef.get(), "processing3");
                flow.purchaseState.setProcessingMessage(info);
                flow.purchaseState.getDialog().setCancelable(false);
			}
		} else {
			Logger.log("Billing type: " + billingType + " is NOT supported.");
            // Unsupported billing goes straight to the final failure path and no operation is
            // started.
            flow.resultCallback.onFailure();
        }
    }


    @Override
	public void onFailure() { Logger.log("Impossible state."); }


    @Override
	public void onCancel() {
		Logger.log("Product choosing operation CANCELED.");

        final PurchaseResponse response = flow.buildPurchaseResponse();

        if (flow.listenerRef.get() != null) { flow.listenerRef.get().onPurchaseCanceled(response); }
    }

}
