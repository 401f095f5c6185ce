/*
 * Operation that loads pricing from a JSON asset bundled with the app instead of from the server.
 * run() shows a progress dialog and starts an OfflineParseTask thread, which calls
 * readOfflineConfig and posts its result code to this operation's handler. The dialog is held
 * weakly, rebuilt by recreate() and dismissed by destroy().
 */
package c.mpayments.android.operations;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class ParseOfflinePurchaseConfigurationOperation extends Operation {

	// Operation specific fields
	Thread worker = null;
	/**
	 * Held weakly so the operation does not keep the dialog and its context reachable; destroy()
	 * nulls it after dismissing.
	 */
	WeakReference<Dialog> dialogRef;
	Handler handler = new OfflineConfigurationHandler(this);

	public ParseOfflinePurchaseConfigurationOperation(
			OperationContext context, PaymentSession session) {
		super(context, session);
		// ProgressDialog.show builds and shows the dialog at once, so it is visible from
		// construction.
		dialogRef = new WeakReference<>(createProgressDialog());
	}

	@Override
	public void run() {
		worker = new Thread(new OfflineParseTask(this));
		dialogRef.get().show();
		worker.start();
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.",
				"ParseOfflinePurchaseConfigurationOperation");
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.",
				"ParseOfflinePurchaseConfigurationOperation");
		if (dialogRef != null) {
			if (dialogRef.get() != null && dialogRef.get().isShowing()) {
				dialogRef.get().dismiss();
				dialogRef.clear();
				dialogRef = null;
			}
		}
	}

	@Override
	public void pause() {
		Logger.debug("Pausing.",
				"ParseOfflinePurchaseConfigurationOperation");
	}

	@Override
	public void resume() {
		// No-op
	}

	@Override
	public void recreate() {
		Logger.debug("Recreating.",
				"ParseOfflinePurchaseConfigurationOperation");
		// A new dialog is built on recreate, since the earlier one may have been collected.
		dialogRef = new WeakReference<>(createProgressDialog());
		dialogRef.get().show();
	}

	/**
	 * Line breaks are dropped when the lines are joined. A missing asset fails when the stream is
	 * read.
	 */
	final String readOfflineConfig() throws IOException {
		StringBuilder out = new StringBuilder();
		// The leading slash makes the name absolute, so it is looked up from the root of the class
		// loader that loaded StringResources.
		InputStream is = StringResources.class
				.getResourceAsStream("/assets/service_configuration.json");
		// The reader decodes with the platform default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = in.readLine()) != null) {
				out.append(line);
			}
		} finally {
			// Closing in finally releases the stream even when a read throws.
			in.close();
		}
		Logger
				.debug(
						"Loading service config file COMPLETED",
						"ParseOfflinePurchaseConfigurationOperation");
		return out.toString();
	}

	private Dialog createProgressDialog() {
		// Cancelable is false and outside touches are disabled too, so the cancel listener runs
		// only when cancel() is called on the dialog.
		ProgressDialog progressDialog = ProgressDialog.show(session.getContext(), "", StringResources
				.getString(getSession().getContext(), "processing_please_wait"),
				true, false);

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog
				.setOnCancelListener(new OfflineProgressDialogCancelListener(this));

		return progressDialog;
	}

}
