/*
 * Shows the purchase confirmation dialog with Yes and No buttons and keeps it across host
 * recreation. run creates and shows the dialog and sets shown. recreate shows a new dialog while
 * shown is still true. YesClickListener clears shown and reports success. destroy dismisses the
 * dialog held by the weak reference, while stop only logs.
 */
package c.mpayments.android.operation;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

public class ShowConfirmationDialogOperation extends Operation {
	/**
	 * Held weakly so the operation doesn't keep the dialog alive; destroy uses it to dismiss the
	 * dialog.
	 */
	private WeakReference<WaitDialog> dialogRef = null;
	
	/**
	 * Package-visible so the listeners can clear it; while it is true, recreate rebuilds the
	 * dialog.
	 */
	boolean shown = false;
	
	public ShowConfirmationDialogOperation(OperationContext controller, 
			PaymentSession session) {
		super(controller, session);
	}

	@Override
	public void run() {
		WaitDialog dialog = createConfirmationDialog();
		dialogRef = new WeakReference<>(dialog);
		dialog.show();
		
		shown = true;
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", "ShowConfirmationDialogOperation");
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "ShowConfirmationDialogOperation");
		if (dialogRef != null && dialogRef.get() != null) {
			if (dialogRef.get().isShowing()) {
				dialogRef.get().dismiss();
			}
			dialogRef.clear();
			dialogRef = null;
		}
	}

	@Override
	public void pause() {
		// no op
	}

	@Override
	public void resume() {
		// no op
	}

	@Override
	public void recreate() {
		Logger.debug("Recreating.", "ShowConfirmationDialogOperation");
		if (shown) {
			WaitDialog dialog = createConfirmationDialog();
			dialogRef = new WeakReference<>(dialog);
			dialog.show();
		}
	}
	
	private WaitDialog createConfirmationDialog() {
		WaitDialog dialog = new WaitDialog(getSession().getContext());
		
		dialog.setTitle(StringResources.getString(getSession().getContext(), "purchase_confirmation_title"));
		// The localized format string receives item name, item amount, price and currency in that
		// order, so its placeholders must match that order and count.
		dialog.setMessage(String.format(
				StringResources.getString(getSession().getContext(), "purchase_confirmation_message"), 
				getSession().getPackageOffer().getItemName(), getSession().getPackageOffer().getItemAmount(),
				getSession().getPackageOffer().getPrice(),
				getSession().getPackageOffer().getCurrency()));
		dialog.setLeftButton(StringResources.getString(getSession().getContext(), "yes"), 
				new YesClickListener(this, dialog));
		dialog.setRightButton(StringResources.getString(getSession().getContext(), "no"), 
				new ConfirmNoListener(this, dialog));
		
		// Cancelling the dialog goes to ConfirmCancelListener, which is given the same dialog
		// instance.
		dialog.setOnCancelListener(new ConfirmCancelListener(this, dialog));
		
		
		return dialog;
	}
}
