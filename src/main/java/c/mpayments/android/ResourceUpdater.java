/*
 * Fetches the localization JSON for countryCode with a GET, trying up to
 * BillingActivity.MAX_RETRIES times. A non-empty body that parses as JSON is stored raw under
 * resourcesKey, and the current time goes under lastUpdateKey. An empty body or any exception
 * falls through to a 2000 ms sleep before the next try. run() blocks on the network and on these
 * sleeps.
 */
package c.mpayments.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the localized texts of one country, up to 5 tries 2000 ms apart, and stores the raw
 * JSON with the time of the update. An answer 204 means the country has no texts.
 */
class ResourceUpdater implements Runnable {
	final Context context;
	final String countryCode;
	final SharedPreferences preferences;
	final String resourcesKey;
	final String lastUpdateKey;

	ResourceUpdater(Context context, String countryCode, SharedPreferences preferences,
			String resourcesKey, String lastUpdateKey) {
		this.context = context;
		this.countryCode = countryCode;
		this.preferences = preferences;
		this.resourcesKey = resourcesKey;
		this.lastUpdateKey = lastUpdateKey;
	}

	@Override
	public void run() {
		// One request object is built once and executed again on every try.
		HttpConnection client = new HttpRequest(context,
			"https://api.paygate.example/1/api/android/localization/" + countryCode);

		Logger.debug("Updating resources for country: " + countryCode, BillingActivity.TAG);

		for (int i = 0; i < BillingActivity.MAX_RETRIES; i++) {
			try {
				client.execute(HttpRequest.GET);

				String response = client.getResponse();

				// This is checked before the body. A 204 ends the run without writing, so any
				// previously stored resources and their timestamp stay as they were.
				if (client.getResponseCode() == 204) {
					Logger.debug("No resources for country: " + countryCode, BillingActivity.TAG);
					return;
				}

				if (!TextUtils.isEmpty(response)) {
					Logger.trace(response);

					// make sure the response is valid JSON before storing it
					new JSONObject(response);

					// Both values go through one editor and are committed together. The timestamp
					// therefore changes only when new resources are actually stored.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(resourcesKey, response);
					editor.putLong(lastUpdateKey, System.currentTimeMillis());
					editor.commit();

					Logger.debug("Resources for country: " + countryCode + " updated.", BillingActivity.TAG);
					return;
				}
			} catch (JSONException e) {
				Logger.debug("Error during response parsing.", BillingActivity.TAG);
				e.printStackTrace();
			} catch (Exception e) {
				Logger.debug("Unexpected exception.", BillingActivity.TAG);
				e.printStackTrace();
			}

			// Reached after an empty body or a caught exception, including on the last try. With 5
			// tries that all fail, the run waits 5 × 2000 ms = 10000 ms in total, plus request
			// time.
			Logger.debug("Try #" + (i + 1) + " failed. Retrying after 2000ms...", BillingActivity.TAG);
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted.", BillingActivity.TAG);
				return;
			}
		}

		Logger.debug("Reached MAX_RETRY_COUNT (5)", BillingActivity.TAG);
	}
}
