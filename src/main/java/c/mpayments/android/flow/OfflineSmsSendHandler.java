/*
 * Handles the result of sending the purchase SMS for a PurchaseController. On success it records
 * the transaction id and starts waiting for a reply from the number the SMS went to. On failure it
 * stops the current operation and shows a "nothing charged" message. On cancel it stops the
 * current operation and reports the cancellation straight to the listener.
 */
package c.mpayments.android.flow;

import android.content.Context;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operation.WaitSmsOperation;
import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class OfflineSmsSendHandler implements OperationContext {

    /**
     * Shared controller; every handler step reads and changes its purchaseState and operations.
     */
    final PurchaseController flow;


    OfflineSmsSendHandler(final PurchaseController flow) {
        this.flow = flow;
    }


    @Override
    public void onSuccess() {
        final Product packageOffer = flow.purchaseState.getPackageOffer();

        // The last message is stored as a transaction id before waiting starts, so it is already
        // recorded if no reply ever arrives.
        flow.storeTransactionId(flow.purchaseState.getLastMessage());

        Logger.log("Message sent to the number '" + packageOffer.getNumber() + "' with following contents: '" +
                packageOffer.getMessageText() + "'.");

        // The dialog becomes cancelable again here, so the user can leave the reply wait.
        flow.purchaseState.getDialog().setCancelable(true);

        // Waits for a reply from the same number the SMS was sent to; the result goes to
        // smsReceiveCallback.
        final WaitSmsOperation waitSmsOperation = new WaitSmsOperation(flow.smsReceiveCallback,
                flow.purchaseState, packageOffer.getNumber());
        // The wait is registered as current before run(), so lifecycle and cancel handling can
        // reach it as soon as it starts.
        flow.setCurrentOperation(waitSmsOperation);

        waitSmsOperation.run();
    }


    @Override
	public void onFailure() {
		Logger.log("SMS sending failed.");

        flow.purchaseState.getDialog().dismiss();

        // The controller is cleared before stop(), so the stopped operation no longer holds a
        // controller while it winds down.
        if (flow.getCurrentOperation() != null) {
            Logger.log("Stopping current operation...");
            flow.getCurrentOperation().setController(null);
            flow.getCurrentOperation().stop();
        }

		// The failure text says nothing was charged, because the SMS never left the device.
		final ShowMessageOperation showMsgOperation = new ShowMessageOperation(flow.failureMessageCallback, flow.purchaseState);
		showMsgOperation.setTitle(StringResources.getString((Context) flow.activityRef.get(), "purchase_unsuccessfull"));
		showMsgOperation.setMessage(StringResources.getString((Context) flow.activityRef.get(), "unable_to_send_sms") + "\n" +
								StringResources.getString((Context) flow.activityRef.get(), "nothing_charged_note"));
        flow.setOperation(showMsgOperation, true);
		showMsgOperation.run();
	}


    @Override
    public void onCancel() {
        Logger.log("SMS sending canceled.");

        if (flow.getCurrentOperation() != null) {
            Logger.log("Stopping current operation...");
            flow.getCurrentOperation().setController(null);
            flow.getCurrentOperation().stop();
        }

        final PurchaseResponse response = flow.buildPurchaseResponse();

        // The listener is held weakly and may already be gone, so it is checked on each call.
        if (flow.listenerRef.get() != null) { flow.listenerRef.get().onPurchaseCanceled(response); }
    }

}
