/*
 * Shows a wait dialog saying a payment condition failed, built from a PaymentCondition's title,
 * message and optional fix intent. createDialog wires a close button, a Back listener and, only
 * when a fix intent exists, a fix button; each of these listeners ends by calling the controller's
 * onSuccess. run and recreate each build a fresh dialog that is held only through a weak
 * reference. destroy dismisses that dialog if it is still showing.
 */
package c.mpayments.android.operation;

import android.app.Dialog;

import c.mpayments.android.condition.PaymentCondition;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

/**
 * Operation that tells the user that a condition required to complete the payment is not met, optionally offering
 * a button to fix it.
 */
public class ShowFailedPaymentConditionOperation extends Operation {
	/**
	 * Package-visible so FailedPaymentFixListener can read the fix intent.
	 */
	PaymentCondition config = null;

	private WeakReference<Dialog> dialogRef = null;

	public ShowFailedPaymentConditionOperation(final PaymentCondition config, final OperationContext context,
											   final PaymentSession session) {
		super(context, session);
		this.config = config;
	}

	@Override
	public void run() {
		// Only a weak reference is kept, so the local holds the dialog until show().
		Dialog dialog = createDialog();
		dialogRef = new WeakReference<>(dialog);
		dialog.show();
	}

	@Override
	public void stop() {
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "ShowFailedPaymentConditionOperation");
		// The reference is dropped only when the dialog is still showing, so a dialog a listener
		// has already dismissed leaves its reference in place.
		if (this.dialogRef != null && this.dialogRef.get() != null) {
			if (this.dialogRef.get().isShowing()) {
				this.dialogRef.get().dismiss();
				this.dialogRef.clear();
				this.dialogRef = null;
			}
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void recreate() {
		Logger.debug("Recreating.", "ShowFailedPaymentConditionOperation");
		// recreate shows the dialog without checking a shown flag, unlike the phone and network
		// operations.
		Dialog dialog = createDialog();
		dialogRef = new WeakReference<>(dialog);
		dialog.show();
	}

	private Dialog createDialog() {
		WaitDialog dialog = new WaitDialog(getSession().getContext());
		dialog.setTitle(config.getTitle());
		dialog.setMessage(config.getMessage());

		dialog.setRightButton(StringResources.getString(this.getSession().getContext(), "close"),
								 new FailedPaymentCancelListener(this, dialog));

		dialog.setOnCancelListener(new FailedPaymentBackListener(this));
		if (config.getFixIntent() != null) {
			dialog.setFullButton(config.getFixButtonText(), new FailedPaymentFixListener(this, dialog));
		}
		return dialog;
	}
}
