/*
 * Met when the active network reports that it is connected, of whatever type, so Wi-Fi counts as
 * well as mobile data. It overrides getFixIntent and getFixButtonText, so the flows show a button,
 * labelled with the network_settings text, that opens the wireless settings.
 */
package c.mpayments.android.condition;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import c.mpayments.android.util.StringResources;

/**
 * Code 1: the device has a network connection.
 */
public class ConnectivityCondition extends PaymentCondition {

	public ConnectivityCondition(Context context) {
		super(context);
	}

	@Override
	public boolean isMet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, for example in
		// airplane mode. The null check makes that case not met instead of throwing.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public String getDescription() {
		return "Network connection available";
	}

	@Override
	public String getTitle() {
		return StringResources.getString(context, "condition_network_title");
	}

	@Override
	public String getMessage() {
		return StringResources.getString(context, "condition_network_message");
	}

	@Override
	public Intent getFixIntent() {
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}

	@Override
	public String getFixButtonText() {
		return StringResources.getString(context, "network_settings");
	}
}
