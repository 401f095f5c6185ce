/*
 * Switches the products screen to the wallet tab, mirroring MobileTabClickListener: it restyles
 * both tab buttons, shows the question and wallet charging note for selectedWalletPackage, and
 * shows the wallet selector while hiding the mobile one.
 */
package c.mpayments.android.operations;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class WalletTabClickListener implements OnClickListener {

	final ShowProductsOperation controller;

	WalletTabClickListener(ShowProductsOperation controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		Logger.debug("User click on wallet tab.", "ShowProductsOperation");

		controller.walletButton.setBackgroundDrawable(controller
				.createSelectorDrawable("active_left", "press_left"));
		controller.mobileButton.setBackgroundDrawable(controller
				.createSelectorDrawable("notactive_right", "press_right"));
		// Unlike in the right-to-left item listener, these texts are not passed through
		// TextFormatter; selectedWalletPackage must be non-null here.
		controller.questionText
				.setText(String.format(
						StringResources.getString(controller.context,
								"pay_question"),
						controller.currencyFormat.format(controller.selectedWalletPackage
								.getPrice()), controller.selectedWalletPackage.getCurrency()));
		controller.chargingInfoText.setText(StringResources.getString(
				controller.getSession().getContext(), "payment_bill_charging_info_wallet"));
		controller.walletSelector.setVisibility(View.VISIBLE);
		controller.mobileSelector.setVisibility(View.GONE);

		// Restores the last wallet pick as the session offer, so the offer follows the visible
		// tab.
		controller.getSession().setPackageOffer(controller.selectedWalletPackage);
	}

}
