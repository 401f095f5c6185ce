package c.mpayments.android.operation;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

/**
 * Operation for showing alert message to user. This alert just shows information to user and has a button to
 * dismiss the dialog.
 */
public class ShowMessageOperation extends Operation {
	/**
	 * Shows a title and message with one close button; both close and back report completion.
	 */
	private static final String TAG = "ShowMessageOperation";

	private WeakReference<WaitDialog> dialogRef;

	private String title   = null;
	private String message = null;

	/**
	 * Basic constructor.
	 */
	public ShowMessageOperation(final OperationContext context, final PaymentSession session) {
		super(context, session);
	}

	@Override
	public void run() {
		Logger.debug("Running ...", TAG);
		WaitDialog dialog = createDialog();
		dialogRef = new WeakReference<>(dialog);
		dialog.show();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void stop() {
		// Stopping tears the dialog down fully; recreate() will build a fresh one.
		destroy();
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "ShowMessageOperation");
		if (dialogRef != null && dialogRef.get() != null) {
			if (dialogRef.get().isShowing()) {
				dialogRef.get().dismiss();
				// The reference is cleared only when the dialog was showing; otherwise it is kept.
				dialogRef.clear();
				dialogRef = null;
			}
		}
	}

	@Override
	public void recreate() {
		Logger.debug("Recreating.", "ShowMessageOperation");
		// Always rebuilds and shows, even if the dialog was never shown or was already closed.
		WaitDialog dialog = createDialog();
		dialogRef = new WeakReference<>(dialog);
		dialog.show();
	}

	/**
	 * Returns alert title.
	 * @return Alert title.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets alert title.
	 * @param title Alert title.
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Returns alert message.
	 * @return Alert message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets alert message.
	 * @param message Alert message.
	 */
	public void setMessage(final String message) {
		this.message = message;
	}

	private WaitDialog createDialog() {
		WaitDialog dialog = new WaitDialog(this.getSession().getContext());
		// Uses the current title and message, so setters must run before run() or recreate().
		dialog.setMessage(message);
		dialog.setTitle(title);
		dialog.setOnCancelListener(new ShowMessageCancelListener(this));

		dialog.setFullButton(StringResources.getString(this.getSession().getContext(), "close"),
								new ShowMessageCloseListener(this));
		return dialog;
	}
}
