/*
 * Decides what follows a product fetch. With no preselected price or package index it shows the
 * product list. Otherwise it shows the progress dialog, resolves the preselected product from the
 * service info, and starts either a test payment or payment initialization; when nothing matches
 * it shows a failure message instead. A fetch failure maps the service status to a specific
 * message, and cancel shows a cancel notice. Each next step is stored with setCurrentOperation
 * before it runs, so the owner can reach it.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operation.TestPaymentOperation;
import c.mpayments.android.operations.PaymentInitializationOperation;
import c.mpayments.android.operations.ShowProductsOperation;
import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class GetPurchaseProductsCallback implements OperationContext{
	/**
	 * Owning service; it supplies the session, the activity, the callback for each next step and
	 * the current-operation slot.
	 */
	final OneTimePaymentService pcontroller;
	
	GetPurchaseProductsCallback(OneTimePaymentService controller){
		this.pcontroller = controller;
	}
	
	@Override
	public void onSuccess() {
		Logger.debug("Get products operation COMPLETED.");
		
		Double price = pcontroller.session.getRequest().getPrice();
		int packageIndex = pcontroller.session.getRequest().getPackageIndex();

		// Both values at -1 mean the request preselected nothing, so the user picks from the list;
		// if only one of them is -1, the other still drives the lookup below.
		if (Double.compare(price, -1) == 0 && packageIndex == -1) {

			ShowProductsOperation op = new ShowProductsOperation(
					pcontroller.productChoiceCallback, pcontroller.session);
			pcontroller.setCurrentOperation(op);
			op.run();
		} else {
			// The progress dialog is set up here because a preselected purchase goes straight to
			// payment with no product screen in between.
			String processingMessage = StringResources.getString(
					pcontroller.activityRef.get(),
					"processing_please_wait")
					+ "\n"
					+ StringResources.getString(
							pcontroller.activityRef.get(),
							"processing1");
			// The cancel listener is attached before show, so cancelling the dialog reaches
			// dialogCancelListener while the steps below run.
			pcontroller.session.getDialog().setOnCancelListener(
					pcontroller.dialogCancelListener);
			pcontroller.session.setProcessingMessage(processingMessage);
			pcontroller.session.setWaiting(true);
			pcontroller.session.getDialog().show();

			/*
			 * try to find one of the products with either price or index -
			 * package chosen
			 */
			Product chosenProduct = null;
			// These sizes bound the index checks, so get never runs past either list.
			int prodsCount = pcontroller.session.getServiceInfo().getProducts()
					.size();
			int altProdsCount = pcontroller.session.getServiceInfo()
					.getAlternativeProducts().size();

			// An index is tried against main products first, then alternative products; e.g. index
			// 3 with 2 main and 5 alternative picks alternative[3]. A price is looked up the same way.
			if (packageIndex > -1 && packageIndex < prodsCount)
				chosenProduct = pcontroller.session.getServiceInfo()
						.getProducts().get(packageIndex);
			else if (packageIndex > -1 && packageIndex < altProdsCount)
				chosenProduct = pcontroller.session.getServiceInfo()
						.getAlternativeProducts().get(packageIndex);
			else if (Double.compare(price, -1) != 0 && GeneralUtils.indexOfAmount(price,
					pcontroller.session.getServiceInfo()) > -1) {
				// The price match is looked up once as a test and again for the index; a match in
				// the main products wins over the alternative list.
				int index = GeneralUtils.indexOfAmount(price, 
						pcontroller.session.getServiceInfo());
				chosenProduct = pcontroller.session.getServiceInfo()
						.getProducts().get(index);
			} else if (Double.compare(price, -1) != 0 && GeneralUtils.indexOfAltAmount(price,
					pcontroller.session.getServiceInfo()) > -1) {
				int index = GeneralUtils.indexOfAltAmount(price, 
						pcontroller.session.getServiceInfo());
				chosenProduct = pcontroller.session.getServiceInfo()
						.getAlternativeProducts().get(index);
			}

			/* no such products */
			if (chosenProduct == null) {
				Logger.debug(
						"Pre-selection - There is no price point or package index for that service",
						"CentiliPaymentService");
				// Stops whatever operations the owner still holds and drops the progress dialog
				// before replacing them with the failure message.
				if (pcontroller.currentOperation!= null|| pcontroller.additionalOperation!=null) {
					pcontroller.session.dismissDialog();
					if (pcontroller.currentOperation != null) {
						Logger.debug("Destroying current operation...");
						pcontroller.currentOperation.stop();
					}
					if (pcontroller.additionalOperation!= null) {
						Logger.debug("Destroying additional operation...");
						pcontroller.additionalOperation.stop();
					}
				}
				// The failure message reports to purchaseFailedCallback.
				ShowMessageOperation op = new ShowMessageOperation(
						pcontroller.purchaseFailedCallback, pcontroller.session);
				op.setTitle(StringResources.getString(
						pcontroller.activityRef.get(),
						"purchase_unsuccessfull"));
				op.setMessage(StringResources.getString(
						pcontroller.activityRef.get(),
						"please_try_again")
						+ "\n"
						+ StringResources.getString(
								pcontroller.activityRef.get(),
								"nothing_charged_note"));
				pcontroller.setCurrentOperation(op);
				op.run();
				// Returns so that no payment step starts without a chosen product.
				return;
			}
			
			// The chosen product is stored in the session, which every following payment operation
			// receives.
			pcontroller.session.setPackageOffer(chosenProduct);
			Logger.debug("Product chosen and payment confirmed.");

			// Test mode replaces real payment with TestPaymentOperation, whose result goes
			// straight to purchaseResultCallback and skips payment initialization.
			if (pcontroller.session.getRequest().isTestModeEnabled()) {
				// go to test payment
				TestPaymentOperation op = new TestPaymentOperation(
						pcontroller.purchaseResultCallback, pcontroller.session);
				pcontroller.setCurrentOperation(op);
				op.run();
			}
			else{
				PaymentInitializationOperation op = new PaymentInitializationOperation(
						pcontroller.paymentInitCallback, pcontroller.session);
				pcontroller.setCurrentOperation(op);
				op.run();
			}
		}
	}
	
	@Override
	public void onFailure() {
		
		Logger.debug("Get products operation FAILED.");

		// The title is fixed; the message starts out generic and is narrowed below.
		String title = StringResources.getString(
				pcontroller.activityRef.get(),
				"purchase_unsuccessfull");
		String message = StringResources.getString(
				pcontroller.activityRef.get(), "fetching_fail_generic");

		/* assign more specific message */
		if (pcontroller.session.getServiceInfo() != null) {
			// Without service info, or with a status matching none of the four constants, the
			// generic fetching message stays.
			if (pcontroller.session.getServiceInfo().getStatus()
					.equals(Constants.STATUS_UNSUPPORTED_MNO))
				message = StringResources.getString(
						pcontroller.activityRef.get(),
						"fetching_fail_unsupported_mno");
			else if (pcontroller.session.getServiceInfo().getStatus()
					.equals(Constants.STATUS_UNSUPPORTED_COUNTRY))
				message = StringResources.getString(
						pcontroller.activityRef.get(),
						"fetching_fail_unsupported_country");
			else if (pcontroller.session.getServiceInfo().getStatus()
					.equals(Constants.STATUS_UNEXISTING_SERVICE))
				message = StringResources.getString(
						pcontroller.activityRef.get(),
						"fetching_fail_unexisting_service");
			else if (pcontroller.session.getServiceInfo().getStatus()
					.equals(Constants.STATUS_DISABLED_SERVICE))
				message = StringResources.getString(
						pcontroller.activityRef.get(),
						"fetching_fail_disabled_service");
		}

		// show failure
		ShowMessageOperation op = new ShowMessageOperation(
				pcontroller.purchaseFailedCallback, pcontroller.session);
		op.setTitle(title);
		op.setMessage(message);
		pcontroller.setCurrentOperation(op);
		op.run();
	}
	
	public void onCancel() {
		Logger.debug("Get products operation CANCELED.");
		
		// Cancelling during the fetch shows a notice with the nothing-charged note, because no
		// payment step has started yet; closing it goes to cancelCallbacks.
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
