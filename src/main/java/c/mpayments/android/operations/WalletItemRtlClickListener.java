/*
 * Handles a pick in the wallet package list for the right-to-left layout: it closes the dropdown,
 * rewrites the charging note, question and selector texts through TextFormatter in the operation's
 * typeface, and makes the picked product both the session's offer and selectedWalletPackage.
 */
package c.mpayments.android.operations;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.TextFormatter;

class WalletItemRtlClickListener implements OnItemClickListener {

	final ShowProductsOperation controller;

	WalletItemRtlClickListener(ShowProductsOperation controller) {
		this.controller = controller;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Logger.debug(
				"User choose item at the position: " + position);

		// walletDropdown is a weak reference; if the dialog is gone, neither the dismiss nor the
		// dropdownOpen reset happens.
		if (controller.walletDropdown.get() != null) {
			controller.walletDropdown.get().dismiss();
			controller.dropdownOpen = false;
		}

		// position indexes walletPackages directly, so that list must be in the same order as the
		// list that was shown.
		Product selectedProduct = controller.walletPackages
				.get(position);

		// The note follows the picked product's own payment method, ignoring case: "wallet" gets
		// the wallet note, and any other method gets the bill note.
		if (selectedProduct.getPaymentMethod().equalsIgnoreCase(
				"wallet")) {
			controller.chargingInfoText
					.setText(TextFormatter.format(StringResources.getString(
							controller.getSession().getContext(),
							"payment_bill_charging_info_wallet")));
		} else {
			controller.chargingInfoText
			.setText(TextFormatter.format(StringResources.getString(
					controller.getSession().getContext(),
					"payment_bill_charging_info")));
		}

		controller.questionText.setTypeface(controller.typeface);
		controller.walletSelector.setTypeface(controller.typeface);

		controller.questionText.setText(TextFormatter.format(String.format(
				StringResources.getString(controller.getSession().getContext(),
						"pay_question"), controller.currencyFormat
						.format(selectedProduct.getPrice()),
				selectedProduct.getCurrency())));

		// purchase_dropdown_item takes four values in order: the amount as text, the item name,
		// the formatted price and the currency.
		controller.walletSelector.setText(TextFormatter.format(String.format(
				StringResources.getString(controller.getSession().getContext(),
						"purchase_dropdown_item"), (selectedProduct.getAmount()).toString(),
				selectedProduct.getItemName(),
				controller.currencyFormat.format(selectedProduct.getPrice()),
				selectedProduct.getCurrency())));

		controller.getSession().setPackageOffer(selectedProduct);

		// Remembering the pick lets WalletTabClickListener restore it as the session offer when
		// the user returns to the wallet tab.
		controller.selectedWalletPackage = selectedProduct;
	}

}
