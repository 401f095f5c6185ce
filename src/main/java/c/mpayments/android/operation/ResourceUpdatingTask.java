/*
 * Downloads the resource JSON for operation.locale in up to 5 GET tries, each failed try followed
 * by a 2000 ms sleep. A 204 reply ends at once with code 2. A non-empty reply that parses as a
 * JSON object is stored with the current time and ends with code 1. An empty reply or any
 * exception counts as a failed try.
 */
package c.mpayments.android.operation;

import android.content.SharedPreferences;
import android.text.TextUtils;

import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class ResourceUpdatingTask implements Runnable {
	final SharedPreferences preferences;
	final String preferencesKey;
	final String timestampKey;
	final ResourceUpdatingOperation operation;
	
	ResourceUpdatingTask(ResourceUpdatingOperation op,
		SharedPreferences prefs, String key, String timestampKey) {
		operation = op;
		preferences = prefs;
		preferencesKey = key;
		this.timestampKey = timestampKey;
	}
	
	@Override
	public void run() {
		HttpConnection client = new HttpRequest(operation.getSession().getContext(), 
			"https://api.paygate.example/1/api/android/localization/" + operation.locale);
		
		Logger.debug("Updating resources for locale: " + operation.locale,
			"ResourceUpdatingOperation");

		for (int i = 0; i < ResourceUpdatingOperation.MAX_RETRIES; i++) {
			try {
				client.execute(HttpRequest.GET);
				
				String response = client.getResponse();
				
				// Checked before the body, so a 204 fails without retrying even if a body came
				// back.
				if (client.getResponseCode() == 204) {
					Logger.debug("No resources for locale: " + operation.locale, "ResourceUpdatingOperation");
					Logger.debug("Sending 'OPERATION_FAILED' message.", "ResourceUpdatingOperation");
					operation.handler.sendEmptyMessage(2);
					return;
				}
				
				// An empty or null body is neither success nor a stop condition; it falls through
				// to the retry sleep.
				if (! TextUtils.isEmpty(response)) {
					Logger.trace(response);
					
					// make sure the response is valid JSON before storing it
					new JSONObject(response);
					
					// Content and timestamp go in one commit, so the 24-hour check only sees a new
					// time once the content is saved. commit writes synchronously, which is
					// acceptable on this background thread.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(preferencesKey, response);
					editor.putLong(timestampKey, System.currentTimeMillis());
					editor.commit();
					
					Logger.debug("Sending 'OPERATION_COMPLETED' message.", "ResourceUpdatingOperation");
					operation.handler.sendEmptyMessage(1);
					return;
				}
			} catch (JSONException e) {
				Logger.debug("Error during response parsing.",
					"ResourceUpdatingOperation");
				e.printStackTrace();
			} catch (Exception e) {
				Logger.debug("Unexpected exception.", "ResourceUpdatingOperation");
				e.printStackTrace();
			}
			
			// The sleep also follows the fifth failure, so giving up takes five requests plus
			// 10000 ms of sleep before code 2 is sent.
			Logger.debug("Try #" + (i + 1) + " failed. Retrying after 2000ms...",
				"ResourceUpdatingOperation");
			try {
				// If this sleep is interrupted, the task sends code 4 and stops retrying.
				Thread.sleep(ResourceUpdatingOperation.RETRY_DELAY_MS);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted.", "ResourceUpdatingOperation");
				Logger.debug("Sending 'OPERATION_CANCELED' message", "ResourceUpdatingOperation");
				operation.handler.sendEmptyMessage(4);
				return;
			}
		}
		
		Logger.debug("Reached MAX_RETRY_COUNT (5)", "ResourceUpdatingOperation");
		Logger.debug("Sending 'OPERATION_FAILED' message.", "ResourceUpdatingOperation");
		operation.handler.sendEmptyMessage(2);
	}
}
