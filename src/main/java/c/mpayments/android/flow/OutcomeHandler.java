/*
 * Handles the final purchase outcome for a PurchaseController. Success tears down both operations,
 * removes the stored transaction id outside test mode and notifies the listener. Failure and
 * cancel replace the flow with a message operation whose callback finishes the flow. Pending only
 * notifies the listener and leaves the running operations alone.
 */
package c.mpayments.android.flow;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.PurchaseCallback;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class OutcomeHandler implements PurchaseCallback {

    /**
     * Shared controller whose operations, purchaseState and listener are used here.
     */
    final PurchaseController flow;


    OutcomeHandler(final PurchaseController flow) {
        this.flow = flow;
    }


    @Override
	public void onSuccess() {
        if (flow.currentOperation != null || flow.pendingOperation != null) {
            flow.purchaseState.dismissDialog();

            // On success the current operation is destroyed and the pending one only stopped.
            if (flow.currentOperation != null) {
                Logger.log("Destroying current operation...");
                flow.currentOperation.destroy();
            }
            if (flow.pendingOperation != null) {
                Logger.log("Destroying additional operation...");
                flow.pendingOperation.stop();
            }
        }


        // Test purchases leave the stored transaction ids untouched.
        if (!flow.purchaseState.getRequest().isTestModeEnabled()) {
            String transactionId = flow.purchaseState.getLastMessage();
            if (transactionId != null)
                flow.removeTransactionId(transactionId);
            else
                Logger.log("Transaction id is null and cannot be removed.");
        }

        flow.purchaseState.getDialog().dismiss();

        final PurchaseResponse response = flow.buildPurchaseResponse();

        // The listener is weakly held and may be gone, so it is checked first.
        if (flow.listenerRef.get() != null) { flow.listenerRef.get().onPurchaseSuccess(response); }
    }


    @Override
    public void onFailure() {
		// On failure both operations are stopped, not destroyed, before the message is shown.
		if (flow.currentOperation != null || flow.pendingOperation != null) {
            flow.purchaseState.dismissDialog();

            if (flow.currentOperation != null) {
                Logger.log("Destroying current operation...");
                flow.currentOperation.stop();
            }
            if (flow.pendingOperation != null) {
                Logger.log("Destroying additional operation...");
                flow.pendingOperation.stop();
            }
        }

		// After the failure message, the flow goes on to the failure message callback.
		final ShowMessageOperation showMsgOperation = new ShowMessageOperation(flow.failureMessageCallback, flow.purchaseState);
		showMsgOperation.setTitle(StringResources.getString(flow.activityRef.get(), "purchase_unsuccessfull"));
		showMsgOperation.setMessage(StringResources.getString(flow.activityRef.get(), "please_try_again") + "\n" +
								StringResources.getString(flow.activityRef.get(), "phone_bill_maybe_charged"));
        flow.setOperation(showMsgOperation, true);
		showMsgOperation.run();
    }


    @Override
	public void onCancel() {
        // Cancel only dismisses the dialog; it does not stop either operation.
        flow.purchaseState.dismissDialog();

        // After the cancel message, the flow goes on to the cancel message callback.
        final ShowMessageOperation showMsgOperation = new ShowMessageOperation(flow.cancelMessageCallback, flow.purchaseState);
		showMsgOperation.setTitle(StringResources.getString(flow.activityRef.get(), "purchase_canceled"));
		showMsgOperation.setMessage(StringResources.getString(flow.activityRef.get(), "purchase_has_been_canceled") + "\n" +
								StringResources.getString(flow.activityRef.get(), "phone_bill_maybe_charged"));
        flow.setOperation(showMsgOperation, true);
		showMsgOperation.run();
    }


    @Override
    public void onPending() {
        // Nothing is stopped or dismissed, so the flow keeps running after the listener hears it
        // is pending.
        final PurchaseResponse response = flow.buildPurchaseResponse();

        if (flow.listenerRef.get() != null) { flow.listenerRef.get().onPurchasePending(response); }
    }

}
