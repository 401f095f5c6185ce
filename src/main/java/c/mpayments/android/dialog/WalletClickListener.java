package c.mpayments.android.dialog;

import android.view.View;

import c.mpayments.android.util.Logger;

import java.util.List;

/**
 * Wallet tab of ListDialog: shows the wallet items.
 */
class WalletClickListener implements View.OnClickListener {

	final ListDialog dialog;

	WalletClickListener(ListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User click on wallet tab.", "ListDialog");
		// Tab index 1 marks the wallet tab and 0 the mobile tab.
		dialog.selectedTab = 1;
		dialog.adapter.clear();
		// The tabs show only when both lists have items.
		for (String item : (List<String>) dialog.walletItems)
			dialog.adapter.add(item);
		// The list is refreshed once, after the adapter holds only the wallet items.
		dialog.adapter.notifyDataSetChanged();
	}
}
