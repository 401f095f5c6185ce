/*
 * Handles the result of sending the unsubscribe SMS. Success only logs the number and text.
 * Failure stops whatever operation is current, records code 1001 and shows an error whose callback
 * later reports that code to the listener. Cancel is not expected and only logs.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class UnsubscribeSmsSendHandler implements OperationContext {

	final UnsubscribeService owner;

	UnsubscribeSmsSendHandler(final UnsubscribeService owner) {
		this.owner = owner;
	}

	/**
	 * The SMS was sent, log its number and contents.
	 */
	@Override
	public void onSuccess() {
		// Reads the number and text from the session's status response, which the instructions
		// step filled in.
		Logger.debug("Message sent to the number '" + this.owner.purchaseSession.getStatusResponse().getSmsNumber()
				+ "' with following contents: '"
				+ this.owner.purchaseSession.getStatusResponse().getSmsText() + "'.");
	}

	/**
	 * The SMS could not be sent: stop the current operation and display an error message.
	 */
	@Override
	public void onFailure() {
		Logger.debug("SMS sending failed.");

		// The current operation may by then be a step started after the SMS send, and that step is
		// the one stopped here.
		if (this.owner.getCurrentOperation() != null) {
			Logger.debug("Stopping current operation...");
			this.owner.getCurrentOperation().setController(null);
			this.owner.getCurrentOperation().stop();
		}

		// The code 1001 tells the listener the SMS could not be sent, unlike 1000 for an
		// already-unsubscribed user.
		this.owner.resultCode = 1001;
		
        ShowMessageOperation operation = new ShowMessageOperation(this.owner.failedCallback,
				this.owner.purchaseSession);
        
        operation.setTitle(StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe_failed"));
        operation.setMessage(StringResources.getString(this.owner.activityRef.get(), "unable_to_send_sms"));
        
        // The error message replaces the stopped operation as current, so lifecycle calls reach
        // it.
        UnsubscribeService.assignOperation(this.owner, operation);
        
        operation.run();
	}

	/**
	 * An impossible state. SMS sending cannot be canceled.
	 */
	@Override
	public void onCancel() {
		Logger.debug("Impossible state. SMS sending cannot be canceled.");
	}
}
