/*
 * Handles the reply wait that OfflineSmsSendHandler starts for a PurchaseController. A received
 * reply is logged and passed, as raw messages, to an operation that parses it and reports to
 * resultCallback. A failed wait reports failure to the listener at once. Cancel clears the current
 * operation and shows a cancel message.
 */
package c.mpayments.android.flow;

import android.content.Context;
import android.telephony.SmsMessage;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ParseMTMessageOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class SmsReceiveHandler implements OperationContext {

    /**
     * Shared controller; purchaseState holds the received messages.
     */
    final PurchaseController flow;


    SmsReceiveHandler(final PurchaseController flow) {
        this.flow = flow;
    }


    @Override
	public void onSuccess() {
		Logger.log("Waiting SMS operation COMPLETED.");

        final SmsMessage[] messages = flow.purchaseState.getSmsMessages();
        String body = "";
		// A reply split into several parts is joined in order, for example "AB" and "C" give
		// "ABC"; the joined text is only logged.
		for (int i = 0; i < messages.length; i++)
			body += messages[i].getMessageBody().toString();

        Logger.log("Received SMS from expected number with text: " + body);

        // The parser gets the message array itself, not the joined body.
        final Operation parseSmsOperation = new ParseMTMessageOperation(flow.resultCallback, flow.purchaseState, messages);
        flow.setOperation(parseSmsOperation, true);
		parseSmsOperation.run();
	}


    @Override
    public void onFailure() {
		Logger.log("Waiting SMS failed.");

        flow.purchaseState.getDialog().dismiss();

        // A failed wait reports failure without showing a message dialog.
        final PurchaseResponse response = flow.buildPurchaseResponse();

        if (flow.listenerRef.get() != null) { flow.listenerRef.get().onPurchaseFailed(response); }
    }


    @Override
	public void onCancel() {
		Logger.log("Waiting SMS canceled.");

        flow.purchaseState.dismissDialog();

        // The finished wait is cleared before the message operation is set.
        flow.setCurrentOperation(null);

        // After the message is shown, the flow goes on to the cancel message callback.
        final ShowMessageOperation showMsgOperation = new ShowMessageOperation(flow.cancelMessageCallback, flow.purchaseState);
        showMsgOperation.setTitle(StringResources.getString((Context) flow.activityRef.get(), "purchase_canceled"));
        showMsgOperation.setMessage(StringResources.getString((Context) flow.activityRef.get(), "purchase_has_been_canceled") + "\n"
								+ StringResources.getString((Context) flow.activityRef.get(), "phone_bill_maybe_charged"));
        flow.setOperation(showMsgOperation, true);
		showMsgOperation.run();
    }

}
