/*
 * Shows a wait dialog saying mobile data is required, with a 'Network settings' button that opens
 * wireless settings and a 'Close' button; both buttons end in the controller's onSuccess. run
 * shows the dialog and sets shown, and recreate rebuilds it only while shown is true.
 * dismissDialog, used by stop and by both listeners, dismisses the dialog and clears shown.
 * destroy dismisses it without touching shown.
 */
package c.mpayments.android.operation;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

/**
 * Operation for offering user to change his network connection to connect trough mobile network provider.
 */
public class ShowNetworkConfigOperation extends Operation {
	private WeakReference<WaitDialog> dialogRef = null;
	/**
	 * True from run until dismissDialog closes a live dialog. It gates recreate, so a dialog the
	 * user has already acted on is not shown again.
	 */
	private boolean		  shown		= false;

	/**
	 * Basic constructor.
	 * @param context Operation context.
	 * @param session Payment session.
	 */
	public ShowNetworkConfigOperation(final OperationContext context, final PaymentSession session) {
		super(context, session);
	}

	@Override
	public void run() {
		Logger.debug("Showing dialog.", "ShowNetworkConfigOperation");
		WaitDialog dialog = createDialog();
		dialogRef = new WeakReference<>(dialog);
		dialog.show();
		shown = true;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", "ShowNetworkConfigOperation");
		dismissDialog();
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "ShowNetworkConfigOperation");
		// destroy leaves shown as it is, so a recreate after a destroy alone would rebuild the
		// dialog.
		if (this.dialogRef != null && this.dialogRef.get() != null) {
			this.dialogRef.get().dismiss();
			this.dialogRef.clear();
		}
		this.dialogRef = null;
	}

	@Override
	public void recreate() {
		Logger.debug("Recreating.", "ShowNetworkConfigOperation");
		if (shown) {
			WaitDialog dialog = createDialog();
			dialogRef = new WeakReference<>(dialog);
			dialog.show();
		}
	}

	private WaitDialog createDialog() {
		WaitDialog dialog = new WaitDialog(this.getSession().getContext());
		dialog.setTitle(StringResources.getString(this.getSession().getContext(), "mobile_data_required"));
		dialog.setMessage(StringResources.getString(this.getSession().getContext(), "mobile_data_auto_set_failed"));

		dialog.setLeftButton(StringResources.getString(this.getSession().getContext(), "network_settings"),
								 new NetworkSettingsListener(this));

		dialog.setRightButton(StringResources.getString(this.getSession().getContext(), "close"),
								 new NetworkConfigCloseListener(this));
		return dialog;
	}

	/**
	 * Dismisses dialog and clears dialog reference.
	 */
	final void dismissDialog() {
		if (dialogRef != null && dialogRef.get() != null) {
			dialogRef.get().dismiss();
			// shown is cleared only when a dialog was actually live. The reference is dropped in
			// every case, so a repeated call does nothing.
			shown = false;
			dialogRef.clear();
		}
		dialogRef = null;
	}
}
