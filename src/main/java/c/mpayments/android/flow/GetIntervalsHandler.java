/*
 * Decides how the unsubscribe flow continues once the subscription intervals have been fetched. On
 * success it either runs a test-mode operation or fetches unsubscribe instructions, whose result
 * goes to the instructions handler. On failure it builds an error text from the subscription
 * status. On cancel it shows a canceled notice. Every next step is registered as the service's
 * current operation before it runs.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.TestPaymentOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operation2.GetUnsubscribeInstructionOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class GetIntervalsHandler implements OperationContext {

	final UnsubscribeService owner;

	GetIntervalsHandler(final UnsubscribeService owner) {
		this.owner = owner;
	}

	/**
	 * In test mode run the test operation, otherwise fetch the unsubscribe instructions.
	 */
	@Override
	public void onSuccess() {
		// Test mode skips the instructions fetch and the SMS. The test operation reports directly
		// to the result callback, as the real status check does.
		if(this.owner.purchaseSession.getRequest().isTestModeEnabled()){
			TestPaymentOperation operation = new TestPaymentOperation(this.owner.resultCallback, this.owner.purchaseSession, false);
			UnsubscribeService.assignOperation(this.owner, operation);
			operation.run();
		}else{
			// The instructions callback continues with the SMS send and the status check.
			GetUnsubscribeInstructionOperation operation = new GetUnsubscribeInstructionOperation(this.owner.instructionsCallback, this.owner.purchaseSession);
			UnsubscribeService.assignOperation(this.owner, operation);
			operation.run();
		}
		
	}

	/**
	 * Getting the intervals failed, display an error message.
	 */
	@Override
	public void onFailure() {
		Logger.debug("Get intervals operation FAILED.");

		String title = StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe_failed");
		// The generic failure text is the base. A known subscription status appends one more
		// sentence to it.
		String message = StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe_failed_generic");
		
		/**
		 * Append additional information regarding the service status.
		 */
		if(this.owner.purchaseSession.getSubscriptionInfo() != null){
			
			// Only the first matching status adds text. An unknown status leaves just the generic
			// text and the trailing note.
			if(this.owner.purchaseSession.getSubscriptionInfo().getStatus().equals(Constants.UNSUPPORTED_MNO)){
				message += " " + StringResources.getString(this.owner.activityRef.get(), "subscription_unsupported_mno");
			}else if(this.owner.purchaseSession.getSubscriptionInfo().getStatus().equals(Constants.UNSUPPORTED_COUNTRY)){
				message += " " + StringResources.getString(this.owner.activityRef.get(), "subscription_unsupported_country");
			}else if(this.owner.purchaseSession.getSubscriptionInfo().getStatus().equals(Constants.UNEXISTING_SERVICE)){
				// The status template takes the unsubscribe action name as its format argument.
				// The same is done for a disabled service below.
				message += " " + String.format(StringResources.getString(this.owner.activityRef.get(), "subscription_unexisting_service"), 
						StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe"));
			}else if(this.owner.purchaseSession.getSubscriptionInfo().getStatus().equals(Constants.DISABLED_SERVICE)){
				message += " " + String.format(StringResources.getString(this.owner.activityRef.get(), "subscription_disabled_service"), 
						StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe"));
			}
		}
		
		// The automatic-unsubscribe note ends every failure message, with or without a status
		// sentence.
		message += "\n" + StringResources.getString(this.owner.activityRef.get(), "subscription_auto_unsubscribe_note");
		
		ShowMessageOperation operation = new ShowMessageOperation(this.owner.failedCallback,
				this.owner.purchaseSession);
		
		operation.setTitle(title);
		operation.setMessage(message);

		// The failed callback later notifies the listener with the service's result code.
		UnsubscribeService.assignOperation(this.owner, operation);
		
		operation.run();
	}

	/**
	 * If this operation was canceled, display a message on the screen.
	 */
	@Override
	public void onCancel() {
		Logger.debug("Get products operation CANCELED.");
		ShowMessageOperation operation = new ShowMessageOperation(this.owner.canceledCallback,
				this.owner.purchaseSession);
		
		operation.setTitle(StringResources.getString(this.owner.activityRef.get(), "subscription_unsubscribe_canceled"));
		operation.setMessage(StringResources.getString(this.owner.activityRef.get(), "subscription_state_unchanged"));

		// The canceled callback notifies the listener once the user dismisses this message.
		UnsubscribeService.assignOperation(this.owner, operation);
		
		operation.run();
		
	}
}
