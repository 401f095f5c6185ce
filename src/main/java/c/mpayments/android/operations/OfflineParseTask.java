/*
 * Worker body for ParseOfflinePurchaseConfigurationOperation: it reads the bundled configuration,
 * parses the prices for the device's MCC and MNC, stores the result in the session, and posts 1
 * for success or 2 for failure to the operation's handler.
 */
package c.mpayments.android.operations;

import c.mpayments.android.response.ResponseParser;
import c.mpayments.android.model.status.PriceList;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.Logger;

class OfflineParseTask implements Runnable {

	final ParseOfflinePurchaseConfigurationOperation operation;

	OfflineParseTask(ParseOfflinePurchaseConfigurationOperation operation) {
		this.operation = operation;
	}

	@Override
	public void run() {
		String mcc = DeviceInfo.getMcc();
		String mnc = DeviceInfo.getMnc();

		try {
			String offlineConfig = operation.readOfflineConfig();

			Logger.debug(
					"Trying to find offline instruction for parameters MCC="
							+ mcc + ", MNC=" + mnc,
					"ParseOfflinePurchaseConfigurationOperation");

			PriceList priceList = ResponseParser.parsePrices(offlineConfig, mcc, mnc);

			// Success needs a parsed list whose API key matches the request's, ignoring case, plus
			// at least one instruction; a null list or null instructions fail without throwing.
			if (priceList != null && priceList.getInstructions() != null
					&& operation.getSession().getRequest().getApiKey()
							.equalsIgnoreCase(priceList.getApiKey())
					&& priceList.getInstructions().size() > 0) {
				operation.session.setServiceInfo(priceList);
				Logger
						.debug(
								priceList.toString(),
								"ParseOfflinePurchaseConfigurationOperation");
				operation.handler.sendEmptyMessage(1);
			} else {
				// Kept so that the failure can tell an unsupported operator or country by its status.
				operation.session.setServiceInfo(priceList);
				operation.handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			// Any error while reading or parsing, including a missing asset, is reported as
			// failure, and nothing is stored in the session on this path.
			e.printStackTrace();
			operation.handler.sendEmptyMessage(2);
		}
	}

}
