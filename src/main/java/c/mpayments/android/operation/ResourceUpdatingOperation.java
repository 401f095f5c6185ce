/*
 * Refreshes the localized resource strings for one locale, kept in a private SharedPreferences
 * file. run reads the stored save time for the locale; a copy under a day old ends the operation
 * at once with code 1. Otherwise a ResourceUpdatingTask thread downloads and stores a new copy and
 * posts its own result to handler, which then notifies the controller.
 */
package c.mpayments.android.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;

import java.util.Date;

public class ResourceUpdatingOperation extends Operation {
	private Thread thread = null;
	/**
	 * Read directly by ResourceUpdatingTask to build the download URL.
	 */
	String locale = null;
	
	/**
	 * Bound to the Looper of the constructing thread, so controller callbacks run there rather
	 * than on the download thread.
	 */
	Handler handler = new ResourceUpdatingHandler(this);
	
	static final int MAX_RETRIES = 5;
	static final int RETRY_DELAY_MS = 2000;
	private static final String LOCALIZATION_PATH = "/1/api/android/localization/";
	
	public ResourceUpdatingOperation(String locale, OperationContext controller, PaymentSession session) {
		super(controller, session);
		
		this.locale = locale;
	}
	
	@Override
	public void run() {
		SharedPreferences prefs = getSession().getContext().getSharedPreferences(
			"c.mpayments.android.updated_resources", Context.MODE_PRIVATE);
		// Per-locale keys: for example, locale "de" gives "resources-de" for the content and
		// "resources-timestamp-de" for its save time.
		String key = "resources-" + locale;
		String timestampKey = "resources-timestamp-" + locale;
		// check if resources already updated 
		long lastUpdateTimestamp = prefs.getLong(timestampKey, 0);
		// A missing timestamp defaults to 0, so now minus 0 far exceeds a day and the first run
		// downloads.
		long now = System.currentTimeMillis();
		
		// resources are refreshed at most once every 24 hours
		if ((now - lastUpdateTimestamp) < 86400000L) {
			Logger.debug("Resources for locale: '" + locale + "' don't need to be updated. " +
				"Last update performed on: " + (new Date(lastUpdateTimestamp)).toString(),
				"ResourceUpdatingOperation");
			Logger.debug("Sending 'OPERATION_COMPLETED' message.", "ResourceUpdatingOperation");
			// The skip path also reports through handler, so the controller is notified on the
			// handler's thread, just as after a download.
			handler.sendEmptyMessage(1);
			return;
		}
		
		// download resources
		thread = new Thread(
			new ResourceUpdatingTask(this, prefs, key, timestampKey));
		thread.start();
	}
	
	@Override
	public void stop() {
		Logger.debug("Stopping.", "ResourceUpdatingOperation");
		
		// An interrupt that lands in the task's retry sleep makes it send code 4.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	
	@Override
	public void destroy() {
		// no op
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
		// no op
	}	
	
	
	
}
