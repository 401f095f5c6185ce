/*
 * Switches the products screen to the mobile-billing tab: it restyles both tab buttons, rewrites
 * the question and charging texts for selectedMobilePackage, shows the mobile selector in place of
 * the wallet one, and makes that package the session's offer.
 */
package c.mpayments.android.operations;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class MobileTabClickListener implements OnClickListener {

	final ShowProductsOperation controller;

	MobileTabClickListener(ShowProductsOperation controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User click on mobile tab.", "ShowProductsOperation");

		// The wallet button gets its inactive left images and the mobile button its active right
		// ones; WalletTabClickListener does the mirror image.
		controller.walletButton.setBackgroundDrawable(controller
				.createSelectorDrawable("notactive_left", "press_left"));
		controller.mobileButton.setBackgroundDrawable(controller
				.createSelectorDrawable("active_right", "press_right"));
		// pay_question is a format string filled with the formatted price and then the currency;
		// selectedMobilePackage must be non-null here.
		controller.questionText
				.setText(String.format(
						StringResources.getString(controller.context,
								"pay_question"),
						controller.currencyFormat.format(controller.selectedMobilePackage
								.getPrice()), controller.selectedMobilePackage
								.getCurrency()));
		controller.chargingInfoText.setText(StringResources.getString(
				controller.getSession().getContext(), "payment_bill_charging_info"));
		controller.walletSelector.setVisibility(View.GONE);
		controller.mobileSelector.setVisibility(View.VISIBLE);

		// Keeps the session offer in step with the visible tab, so Pay charges the mobile package
		// shown.
		controller.getSession().setPackageOffer(controller.selectedMobilePackage);
	}

}
