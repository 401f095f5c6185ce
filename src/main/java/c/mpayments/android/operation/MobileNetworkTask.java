package c.mpayments.android.operation;

import android.content.Context;
import android.net.wifi.WifiManager;

import c.mpayments.android.util.Logger;

/**
 * Switches Wi-Fi off when the mobile network is not the active one and waits up to 15 s, checking
 * every second, for the mobile network to take over.
 */
class MobileNetworkTask implements Runnable {

	final EnsureMobileNetworkConnectivityOperation operation;

	MobileNetworkTask(EnsureMobileNetworkConnectivityOperation operation) {
		this.operation = operation;
	}

	@Override
	public void run() {
		// Already on mobile: completes at once without touching Wi-Fi.
		if (operation.isOnMobileNetwork()) {
			Logger.debug("Mobile network is active. Sending 'OPERATION_COMPLETED' message.",
					"EnsureMobileNetworkConnectivityOperation");
			operation.handler.sendEmptyMessage(1);
			return;
		}

		try {
			// Taken from the application context so that the manager does not hold on to an
			// Activity.
			WifiManager wifiManager = (WifiManager) operation.getSession().getContext()
					.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Newer Android versions refuse this to apps; the wait below then fails.
			if (wifiManager != null && wifiManager.isWifiEnabled()) {
				Logger.debug("Switching Wi-Fi off.", "EnsureMobileNetworkConnectivityOperation");
				wifiManager.setWifiEnabled(false);
			}
		} catch (SecurityException e) {
			// A missing permission is not fatal. The wait still runs and fails as usual if the
			// mobile network never becomes active.
			Logger.debug("Not allowed to switch Wi-Fi off.", "EnsureMobileNetworkConnectivityOperation");
		}

		// Each try sleeps before checking, so the first check comes after 1 s and the last after
		// about 15 s.
		for (int i = 0; i < 15; i++) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted. Sending 'OPERATION_CANCELED' message.",
						"EnsureMobileNetworkConnectivityOperation");
				operation.handler.sendEmptyMessage(4);
				return;
			}

			if (operation.isOnMobileNetwork()) {
				Logger.debug("Mobile network is active. Sending 'OPERATION_COMPLETED' message.",
						"EnsureMobileNetworkConnectivityOperation");
				operation.handler.sendEmptyMessage(1);
				return;
			}
		}

		Logger.debug("Mobile network did not become active. Sending 'OPERATION_FAILED' message.",
				"EnsureMobileNetworkConnectivityOperation");
		operation.handler.sendEmptyMessage(2);
	}

}
