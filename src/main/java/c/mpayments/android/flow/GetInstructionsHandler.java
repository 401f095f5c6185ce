/*
 * Continues the unsubscribe flow once the instructions fetch ends. On success it sends the
 * unsubscribe SMS and then starts polling the transaction status, updating the progress message
 * before each step. On failure or cancel it shows a message whose callback reports the outcome to
 * the listener. Each new operation is registered with the service before it runs, so back presses,
 * lifecycle events and the SMS handler act on it.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.CheckTransactionStatusOperation;
import c.mpayments.android.operation.SmsSendOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class GetInstructionsHandler implements OperationContext {

	final UnsubscribeService owner;

	GetInstructionsHandler(final UnsubscribeService owner) {
		this.owner = owner;
	}

	/**
	 * Send the unsubscribe SMS, then check the transaction status.
	 */
	@Override
	public void onSuccess() {

		Logger.debug("Flow is: " + this.owner.purchaseSession.getStatusResponse().getFlow());
		
		// The second line of the progress text marks the SMS-sending step. It is replaced below
		// once the status check begins.
		String processingMsg = 
				StringResources.getString(this.owner.activityRef.get(), "processing_please_wait") + "\n" + 
				StringResources.getString(this.owner.activityRef.get(), "processing2");
		
		this.owner.purchaseSession.setProcessingMessage(processingMsg);

		SmsSendOperation operation = new SmsSendOperation(this.owner.smsCallback,
				this.owner.purchaseSession, true);

		// The SMS operation must be current before it runs, so that a back press or a send failure
		// reaches it.
		UnsubscribeService.assignOperation(this.owner, operation);

		operation.run();

		/**
		 * Update the UI for the purchase status operation.
		 */
		
		this.owner.purchaseSession.getDialog().setCancelable(false);
		
		// The dialog was made non-cancelable above, so the user cannot interrupt the status check
		// with back. Only the text changes.
		processingMsg = 
				StringResources.getString(this.owner.activityRef.get(), "processing_please_wait") + "\n" + 
				StringResources.getString(this.owner.activityRef.get(), "processing_unsubscribing");
		
		this.owner.purchaseSession.setProcessingMessage(processingMsg);
		
		String processingMsgUnsubscribe = StringResources.getString(this.owner.activityRef.get(), "purchase_wait");
		
		// The extra string is the wait text handed to the status operation. Its outcome goes to
		// the service's result callback.
		CheckTransactionStatusOperation statusOperation = new CheckTransactionStatusOperation(this.owner.resultCallback, this.owner.purchaseSession, true, processingMsgUnsubscribe);

		// From here on the status operation replaces the SMS operation as the service's current
		// operation.
		UnsubscribeService.assignOperation(this.owner, statusOperation);
		
		statusOperation.run();
		
	}

	/**
	 * Getting the instructions failed, display an error message.
	 */
	@Override
	public void onFailure() {
		Logger.debug("Get instructions operation FAILED.");

		String title = StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe_failed");
		String message = StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe_init_failed");
		
		// A status response may be missing when the fetch failed early. It then keeps the generic
		// init-failure text.
		if(this.owner.purchaseSession.getStatusResponse() != null){
			// An init error status swaps the generic text for a specific one. Other statuses keep
			// the generic text.
			if(this.owner.purchaseSession.getStatusResponse().getStatus().equals(Constants.INIT_ERROR_STATUS)){
				message = StringResources.getString(this.owner.activityRef.get(), "purchase_init_error_status");
			}
		}
		
		// The note that nothing was charged is always appended, whichever text was chosen.
		message += "\n" + StringResources.getString(this.owner.activityRef.get(), "nothing_charged_note");
		
		ShowMessageOperation operation = new ShowMessageOperation(this.owner.failedCallback,
				this.owner.purchaseSession);
		
		operation.setTitle(title);
		operation.setMessage(message);

		// Registered before running so lifecycle calls on the service recreate or resume this
		// message.
		UnsubscribeService.assignOperation(this.owner, operation);
		
		operation.run();
	}

	/**
	 * If this operation was canceled, display a message on the screen.
	 */
	@Override
	public void onCancel() {
		Logger.debug("Get instructions operation CANCELED.");
		ShowMessageOperation operation = new ShowMessageOperation(this.owner.canceledCallback,
				this.owner.purchaseSession);
		
		operation.setTitle(StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe_canceled"));
		operation.setMessage(StringResources.getString(this.owner.activityRef.get(), "subscription_state_unchanged"));

		UnsubscribeService.assignOperation(this.owner, operation);
		
		operation.run();
		
	}
}
