package c.mpayments.android.flow;

import android.content.Context;
import android.content.DialogInterface;

import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

/**
 * Runs when the progress dialog is cancelled with back: stops the current and the additional
 * operation, then shows the cancel notice.
 */
class PurchaseCancelListener implements DialogInterface.OnCancelListener {

	/**
	 * The controller whose operations are stopped and whose activity supplies the strings.
	 */
	final PurchaseController owner;

	PurchaseCancelListener(final PurchaseController owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled payment by pressing 'back' on the progress dialog.");

		/* stop current operation */
		if (owner.getCurrentOperation() != null) {
			// Each operation is stopped before its reference is cleared. Clearing it first would
			// lose the handle that is needed to stop it.
			owner.getCurrentOperation().stop();
			owner.setCurrentOperation(null);
		}

		if (owner.pendingOperation != null) {
			// The pending operation is stopped and released separately from the current one, so
			// both end on a single back press.
			owner.pendingOperation.stop();
			owner.setOperation(null, true);
		}

		// The SMS may already have been sent, so the message warns that the bill may be charged.
		ShowMessageOperation oper = new ShowMessageOperation(owner.cancelMessageCallback, owner.purchaseState);
		oper.setTitle(StringResources.getString((Context) owner.activityRef.get(), "purchase_canceled"));
		oper.setMessage(StringResources.getString((Context) owner.activityRef.get(), "purchase_has_been_canceled") + "\n"
				+ StringResources.getString((Context) owner.activityRef.get(), "phone_bill_maybe_charged"));

		// The notice becomes the current operation, so later handling of the flow acts on it
		// rather than on the stopped ones.
		owner.setCurrentOperation(oper);

		oper.run();
	}
}
