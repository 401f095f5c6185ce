package c.mpayments.android.dialog;

import android.view.View;

import c.mpayments.android.util.Logger;

import java.util.List;

/**
 * Mobile tab of ListDialog: shows the mobile items.
 */
class MobileClickListener implements View.OnClickListener {

	final ListDialog dialog;

	MobileClickListener(ListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User click on mobile tab.", "ListDialog");
		// Tab index 0 marks the mobile tab and 1 the wallet tab.
		dialog.selectedTab = 0;
		dialog.adapter.clear();
		// The tabs show only when both lists have items.
		for (String item : (List<String>) dialog.mobileItems)
			dialog.adapter.add(item);
		// The list is refreshed once, after the adapter holds only the mobile items.
		dialog.adapter.notifyDataSetChanged();
	}
}
