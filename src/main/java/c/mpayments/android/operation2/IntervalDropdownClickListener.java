package c.mpayments.android.operation2;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import c.mpayments.android.dialog.ListDialog;
import c.mpayments.android.model.status.SubscriptionInterval;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.TextFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A click on the interval dropdown opens the list of intervals; choosing one makes it the
 * session's interval and shows its price and period in the three texts of the intervals dialog.
 */
class IntervalDropdownClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

	final ShowIntervalsOperation operation;
	final Context context;
	final TextView questionView;
	final TextView dropdownView;
	final TextView chargingInfoView;

	IntervalDropdownClickListener(ShowIntervalsOperation operation, Context context, TextView questionView,
			TextView dropdownView, TextView chargingInfoView) {
		this.operation = operation;
		this.context = context;
		this.questionView = questionView;
		this.dropdownView = dropdownView;
		this.chargingInfoView = chargingInfoView;
	}

	@Override
	public void onClick(View v) {
		// The list is built fresh on each click from the session's intervals. Each item is shaped
		// for right-to-left text the same way as the dialog texts.
		List items = new ArrayList();
		for (SubscriptionInterval interval : operation.getSession().getSubscriptionInfo().getIntervals()) {
			items.add(format(itemText(interval)));
		}

		ListDialog dialog = new ListDialog(context);
		dialog.setItems(items, this);
		// Held in intervalListDialogRef, which destroy() dismisses.
		operation.intervalListDialogRef = new WeakReference<Dialog>(dialog);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView parentView, View childView, int position, long id) {
		Logger.debug("User choose item at the position: " + position);

		// The list dialog may already be collected. Only a live one is dismissed before its
		// reference is dropped.
		if (operation.intervalListDialogRef != null && operation.intervalListDialogRef.get() != null) {
			((Dialog) operation.intervalListDialogRef.get()).dismiss();
			operation.intervalListDialogRef.clear();
			operation.intervalListDialogRef = null;
		}

		// The position maps to the intervals in order, as onClick filled the list.
		SubscriptionInterval interval = operation.getSession().getSubscriptionInfo().getIntervals().get(position);
		// selectedIndex follows the position, so it stays in step with the interval stored in the
		// session.
		operation.selectedIndex = position;
		// This makes the chosen interval the one that Pay subscribes to.
		operation.getSession().setInterval(interval);

		// pay_question takes the formatted price and then the currency.
		// subscription_bill_charging_info takes only the formatted period.
		questionView.setText(format(String.format(StringResources.getString(context, "pay_question"),
				operation.priceFormat.format(interval.getPrice()), operation.getSession().getSubscriptionInfo().getCurrency())));
		chargingInfoView.setText(format(String.format(StringResources.getString(context, "subscription_bill_charging_info"),
				operation.formatInterval(interval.getInterval()))));
		// The dropdown shows the same text as the chosen list item, so the selection reads back
		// unchanged.
		dropdownView.setText(format(itemText(interval)));
	}

	/**
	 * The item text is subscription_dropdown_item filled with the period, the price and the
	 * currency, in that order.
	 */
	private String itemText(SubscriptionInterval interval) {
		return String.format(StringResources.getString(context, "subscription_dropdown_item"),
				operation.formatInterval(interval.getInterval()), operation.priceFormat.format(interval.getPrice()),
				operation.getSession().getSubscriptionInfo().getCurrency());
	}

	// Old platforms get right-to-left text shaped by hand, as in the intervals dialog.
	private String format(String text) {
		// Both conditions must hold. A left-to-right language, or API 11 and above, gets the text
		// unchanged.
		return operation.sdkVersion < Build.VERSION_CODES.HONEYCOMB && operation.rightToLeft ? TextFormatter.format(text) : text;
	}
}
