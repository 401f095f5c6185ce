/*
 * Worker body for GetPurchaseProductsOperation: it requests the package list with the API key, the
 * device's network identity and the access channel, parses it, narrows it to the current operator
 * and stores it in the session. Results reach the operation's handler as 1 (success status), 2
 * (any other status, or all tries used) or 4 (interrupted). Empty responses and network, SSL or
 * JSON errors each use one of five tries, followed by a two-second pause.
 */
package c.mpayments.android.operations;

import android.text.TextUtils;

import c.mpayments.android.response.ResponseParser;
import c.mpayments.android.model.status.PriceList;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class ProductsFetchTask implements Runnable {

	final GetPurchaseProductsOperation operation;

	ProductsFetchTask(GetPurchaseProductsOperation operation) {
		this.operation = operation;
	}

	@Override
	public void run() {
		Logger.info("https://api.examplepay.example/api/payment/1_2/packages/",
				"GetPurchaseProductsOperation");

		HttpConnection request = new HttpRequest(operation.getSession().getContext(),
				"https://api.examplepay.example/api/payment/1_2/packages/");

		String mcc = DeviceInfo.getMcc();
		String mnc = DeviceInfo.getMnc();

		request.addParameter("apikey",
				operation.getSession().getRequest().getApiKey());

		// Set parameters
		if (mcc.equalsIgnoreCase("440")) {
			Logger.debug("Sending parameters COUNTRY=\"jp\"",
					"GetPurchaseProductsOperation");
			request.addParameter("country", "jp");
		} else {
			Logger.debug("Sending parameters MCC=" + mcc + ", MNC=" + mnc,
					"GetPurchaseProductsOperation");
			// MCC and MNC are joined as text; for example, "452" and "01" give mccmnc=45201.
			request.addParameter("mccmnc", mcc + mnc);
		}

		request.addParameter("accesschannel",
				"android");

		// The parameters were added once above, and the same request object is sent on every try.
		for (int count = 0; count < GetPurchaseProductsOperation.MAX_RETRY_COUNT; count++) {
			try {
				request.setRequestType(HttpRequest.GET);

				String response = request.execute();

				if (!TextUtils.isEmpty(response)) {
					Logger.debug(response);
					PriceList priceList = ResponseParser.parsePackages(response);
					
					// Products not matching the current Vietnamese operator are dropped before the
					// list is stored in the session.
					operation.filterProductsByOperator(priceList);

					if (priceList != null) {
						operation.session.setServiceInfo(priceList);

						// The interrupt check comes after the list is stored, so a cancel still
						// leaves the fetched list in the session; Thread.interrupted() also clears
						// the flag.
						if (Thread.interrupted()) {
							Logger.debug("Operation interrupted.",
									"GetPurchaseProductsOperation");
							Logger.debug("Sending 'OPERATION_CANCELED' message",
									"GetPurchaseProductsOperation");
							operation.handler.sendEmptyMessage(4);
							return;
						}

						// Any other status, null included, ends the task with failure at once,
						// without using the remaining tries.
						if (Constants.STATUS_SUCCESS
								.equals(priceList.getStatus())) {
							Logger.debug("Sending 'OPERATION_COMPLETED' message.",
									"GetPurchaseProductsOperation");
							operation.handler.sendEmptyMessage(1);
							return;
						} else {
							Logger.debug("Status is '" + priceList.getStatus()
									+ "'.", "GetPurchaseProductsOperation");
							Logger.debug("Sending 'OPERATION_FAILED' message.",
									"GetPurchaseProductsOperation");
							operation.handler.sendEmptyMessage(2);
							return;
						}
					}
				}

			} catch (SSLException e) {
				Logger.debug(
						"Error during executing SSL request.",
						"GetPurchaseProductsOperation");
				e.printStackTrace();
			} catch (JSONException e) {
				Logger.debug("Error during response parsing.",
						"GetPurchaseProductsOperation");
				e.printStackTrace();
			} catch (Exception e) {
				Logger.debug("Unexpected exception.",
						"GetPurchaseProductsOperation");
				e.printStackTrace();
			}

			Logger.debug("Try #" + (count + 1) + " failed. Retrying after "
					+ GetPurchaseProductsOperation.RETRY_DELAY_MS
					+ "ms...", "GetPurchaseProductsOperation");

			// An interrupt while waiting ends the task as canceled.
			try {
				Thread.sleep(GetPurchaseProductsOperation.RETRY_DELAY_MS);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted.", "GetPurchaseProductsOperation");
				Logger.debug("Sending 'OPERATION_CANCELED' message",
						"GetPurchaseProductsOperation");
				operation.handler.sendEmptyMessage(4);
				return;
			}
		}

		// Reached only when every try returned an empty response or a null list, or threw.
		Logger.debug(
				"Reached MAX_RETRY_COUNT (5)",
				"GetPurchaseProductsOperation");
		Logger.debug("Sending 'OPERATION_FAILED' message.",
				"GetPurchaseProductsOperation");
		operation.handler.sendEmptyMessage(2);

	}

}
