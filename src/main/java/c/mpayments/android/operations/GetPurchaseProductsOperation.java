/*
 * Operation that loads the purchasable packages from the server while a modal progress dialog is
 * up. run() shows the dialog and starts a ProductsFetchTask thread, which posts its result code to
 * this operation's handler. stop() interrupts that thread, and the task turns the interrupt into a
 * cancel message. The dialog is held through a WeakReference, rebuilt by recreate() and closed by
 * destroy(). The task calls filterProductsByOperator to narrow the fetched list on Vietnamese
 * networks.
 */
package c.mpayments.android.operations;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.TextView;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.model.status.PriceList;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.FontLoader;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.TextFormatter;

import java.lang.ref.WeakReference;

public class GetPurchaseProductsOperation extends Operation {

	/**
	 * ProductsFetchTask reads the pause and the try limit from here; five tries two seconds apart
	 * wait about 10 seconds in total before failing.
	 */
	static final int RETRY_DELAY_MS = 2000;
	static final int MAX_RETRY_COUNT = 5;

	// Operation specific fields
	Thread worker = null;
	/**
	 * Held weakly so the operation does not keep the dialog, and the context it was built on,
	 * reachable; destroy() nulls it after dismissing.
	 */
	WeakReference<Dialog> progressDialogRef;
	/**
	 * Target of the worker's result codes: 1 completed, 2 failed, 4 canceled.
	 */
	Handler handler = new ProductsOperationHandler(this);

	// Http request constants
	private static final String PACKAGES_PATH = "/api/payment/1_2/packages/";

	private static final String PARAM_MCC_MNC = "mccmnc";
	private static final String PARAM_API_KEY = "apikey";
	private static final String PARAM_ACCESS_CHANNEL = "accesschannel";
	private static final String PARAM_COUNTRY = "country";

	public GetPurchaseProductsOperation(OperationContext controller,
			PaymentSession session) {
		super(controller, session);
		// ProgressDialog.show both builds and shows the dialog, so it appears as soon as the
		// operation is constructed.
		progressDialogRef = new WeakReference<>(createProgressDialog());
	}

	@Override
	public void run() {
		// The thread is started only after the dialog is shown, so no result can arrive before the
		// dialog is up.
		worker = new Thread(new ProductsFetchTask(this));
		progressDialogRef.get().show();
		worker.start();
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", "GetPurchaseProductsOperation");
		// Only a live worker is interrupted; ProductsFetchTask reports the interrupt as message 4
		// when it notices it.
		if (worker != null) {
			if (worker.isAlive()) {
				worker.interrupt();
			}
		}
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "GetPurchaseProductsOperation");
		// Only a dialog that is still reachable and showing is dismissed; in any other case the
		// reference is left as it is.
		if (progressDialogRef != null) {
			if (progressDialogRef.get() != null
					&& progressDialogRef.get().isShowing()) {
				progressDialogRef.get().dismiss();
				progressDialogRef.clear();
				progressDialogRef = null;
			}
		}
	}

	@Override
	public void pause() {
		Logger.debug("Pausing.", "GetPurchaseProductsOperation");
	}

	@Override
	public void resume() {
	}

	@Override
	public void recreate() {
		Logger.debug("Recreating.", "GetPurchaseProductsOperation");
		// A new dialog is built on recreate, since the earlier one belongs to the previous context.
		progressDialogRef = new WeakReference<>(createProgressDialog());
		progressDialogRef.get().show();
	}

	private Dialog createProgressDialog() {
		// Pre-Honeycomb devices whose right_to_left string is "true" get the message passed
		// through TextFormatter and an Arabic font; all other devices get the plain message.
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		boolean isRightToLeft = "true".equalsIgnoreCase(StringResources
				.getString(
				getSession().getContext(), "right_to_left"));

		Dialog progressDialog;

		if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB
				&& isRightToLeft) {
			progressDialog = ProgressDialog
					.show(
							session.getContext(),
							"",
							TextFormatter
									.format(StringResources
											.getString(
											getSession().getContext(),
											"processing_please_wait")), true,
							false);
			// show() was called with cancelable false, so neither back nor an outside touch
			// cancels the dialog; the cancel listener runs only if cancel() is called on it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnCancelListener(new RtlProgressDialogCancelListener(this));
			TextView messageText = (TextView) progressDialog
					.findViewById(android.R.id.message);
			// TextFormatter.setTypeface is a static call, so the Arabic font is set on
			// TextFormatter as a whole, not just for this dialog.
			Typeface typeface = FontLoader.load(getSession()
					.getContext(), "DroidSansArabic.ttf");
			TextFormatter.setTypeface(typeface);
			messageText.setTypeface(typeface);
		} else {
			progressDialog = ProgressDialog
					.show(
							session.getContext(),
							"",
							StringResources
									.getString(
									getSession().getContext(),
									"processing_please_wait"), true, false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnCancelListener(new ProgressDialogCancelListener(this));
		}

		return progressDialog;
	}

	// Keeps only the products of the current Vietnamese operator (MCC 452)
	void filterProductsByOperator(PriceList priceList) {
		// MCC and MNC are compared as strings, so "452" with "01" selects the first operator code
		// below.
		String mcc = DeviceInfo.getMcc();
		String mnc = DeviceInfo.getMnc();

		// A null or empty product list is left untouched.
		if (priceList.getProducts() != null && priceList.getProducts().size() > 0) {
			String vnOperator = "";
			
			// Outside MCC 452 nothing is removed; inside it, an MNC other than 01, 02 or 04 leaves
			// the code empty, so only products with an empty operator code are kept.
			if ("452".equals(mcc)) {
				if ("01".equals(mnc)) {
					vnOperator = "VN_VTC_MOBIFONE";
				} else if ("02".equals(mnc)) {
					vnOperator = "VN_VTC_VINAPHONE";
				} else if ("04".equals(mnc)) {
					vnOperator = "VN_VTC_VIETTEL";
				}
				
				// Walks from the end so that remove(i) does not shift indices still to be visited;
				// for example, with three products, removing index 2 and then index 0 leaves index
				// 1 untouched.
				for (int i = priceList.getProducts().size() - 1; i >= 0; i--) {
					if (!vnOperator
							.equals(priceList.getProducts().get(i).getOperatorCode())) {
						priceList.getProducts().remove(i);
					}
				}
			}
		}
	}
}
