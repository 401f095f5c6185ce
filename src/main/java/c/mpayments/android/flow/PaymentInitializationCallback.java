/*
 * Handles the result of payment initialization. Success fetches purchase instructions. Failure
 * either asks the user for a phone number, when the error status says one is required, or shows a
 * failure message that is made specific for an init-error status. Cancel shows a cancel notice.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowGetPhoneNumberOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operations.GetPurchaseInstructionOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class PaymentInitializationCallback implements OperationContext{
	final OneTimePaymentService pcontroller;
	
	PaymentInitializationCallback(OneTimePaymentService controller){
		this.pcontroller = controller;
	}
	
	@Override
	public void onSuccess() {
		Logger.debug("Payment initialization operation COMPLETED.");
		// Its result goes to instructionsCallback, the same target that PinUpdateCallback uses
		// after a PIN update.
		GetPurchaseInstructionOperation oper = new GetPurchaseInstructionOperation(
				pcontroller.instructionsCallback, pcontroller.session);

		pcontroller.setCurrentOperation(oper);
		oper.run();
	}
	
	@Override
	public void onFailure() {
		
		Logger.debug("Payment initialization operation FAILED.");
		
		String title = StringResources.getString(
				pcontroller.activityRef.get(),
				"purchase_unsuccessfull");
		String message = StringResources.getString(
				pcontroller.activityRef.get(), "purchase_init_fail");

		// Without an error response, the generic init-failure message is shown.
		if (pcontroller.session.getErrorResponse() != null) {
			// if it is failed because of msisdn missing, try to get it from the
			// user
			if (pcontroller.session.getErrorResponse().getStatus()
					.equalsIgnoreCase(Constants.STATUS_MSISDN_REQUIRED)
					|| pcontroller.session.getErrorResponse().getStatus()
							.equalsIgnoreCase(
									Constants.STATUS_PHONE_NUMBER_REQUIRED)) {
				// Both status constants are compared ignoring case; either one leads to the phone
				// number prompt, which reports to phoneNumberCallback and returns before any
				// failure message is built.
				Logger.debug(
						"MSISDN is requered. Trying to get phone number from user.",
						"CentiliPaymentService");
				/* get number from user */
				ShowGetPhoneNumberOperation op2 = new ShowGetPhoneNumberOperation(
						pcontroller.phoneNumberCallback, pcontroller.session);
				pcontroller.setCurrentOperation(op2);
				op2.run();
				return;

			}
			// assign more specific message
			else if (pcontroller.session.getErrorResponse().getStatus()
					.equals(Constants.STATUS_INIT_ERROR))
				message = StringResources.getString(
						pcontroller.activityRef.get(),
						"purchase_init_error_status");

		}
		// The nothing-charged note is appended to whichever message was chosen, e.g. the
		// init-error text, then a newline, then the note.
		message += "\n"
				+ StringResources.getString(
						pcontroller.activityRef.get(),
						"nothing_charged_note");
		// show failure
		ShowMessageOperation op = new ShowMessageOperation(
				pcontroller.purchaseFailedCallback, pcontroller.session);
		op.setTitle(title);
		op.setMessage(message);
		pcontroller.setCurrentOperation(op);
		op.run();
	}
	
	public void onCancel() {
		Logger.debug("Payment initialization operation CANCELED.");
		
		// The cancel notice has the cancelled title and the has-been-cancelled text plus the
		// nothing-charged note; closing it goes to cancelCallbacks.
		ShowMessageOperation op = new ShowMessageOperation(
				pcontroller.cancelCallbacks, pcontroller.session);
		op.setTitle(StringResources.getString(
				pcontroller.activityRef.get(), "purchase_canceled"));
		op.setMessage(StringResources.getString(
				pcontroller.activityRef.get(),
				"purchase_has_been_canceled")
				+ "\n"
				+ StringResources.getString(
						pcontroller.activityRef.get(),
						"nothing_charged_note"));
		pcontroller.setCurrentOperation(op);
		op.run();
	}
}
