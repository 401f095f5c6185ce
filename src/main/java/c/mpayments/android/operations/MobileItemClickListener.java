/*
 * Handles a tap in the mobile package list dialog when no right-to-left workaround is active. It
 * closes the dropdown, then rewrites the owner's charging note, price question and mobile selector
 * label for the picked package, and stores that package as the session's package offer. All state
 * it reads and writes lives in package-private fields of ShowProductsOperation.
 */
package c.mpayments.android.operations;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class MobileItemClickListener implements OnItemClickListener {

    final ShowProductsOperation owner;
    
    MobileItemClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }
    
    public void onItemClick(AdapterView parentView, View childView, int position, long id) {
        Logger.debug("User choose item at the position: " + position);       	

        // Dismissing here and clearing the flag lets the next selector tap open a fresh list built
        // by buildMobileDropdown.
        if (owner.mobileDropdown.get() != null) {
           owner.mobileDropdown.get().dismiss();
           owner.dropdownOpen = false;
        }

        // The position doubles as an index into mobilePackages, because buildMobileDropdown adds
        // one list entry per package in list order.
        Product packageOffer = owner.mobilePackages.get(position);
        // The payment type is compared ignoring case, so "WALLET" also selects the wallet note,
        // and it must not be null.
        if (packageOffer.getPaymentType().equalsIgnoreCase("wallet")) {
            owner.chargingInfoText.setText(StringResources.getString(owner.getSession()
                    .getContext(), "payment_bill_charging_info_wallet"));
        } else {
            owner.chargingInfoText.setText(StringResources.getString(owner.getSession()
                    .getContext(), "payment_bill_charging_info"));
        }

        String question = String.format(StringResources.getString(owner.getSession().getContext(), "pay_question"), 
        							owner.currencyFormat.format(packageOffer.getPrice()), packageOffer.getCurrency());
        owner.questionText.setText(question);
        owner.mobileSelector.setText(String.format(StringResources.getString(owner.getSession().getContext(), 
        			"purchase_dropdown_item"), packageOffer.getQuantity().toString(), packageOffer.getItemName(),
        			owner.currencyFormat.format(packageOffer.getPrice()), packageOffer.getCurrency()));
        // This replaces the default offer that buildDialog set from the last mobile package, so
        // the most recent pick wins.
        owner.getSession().setPackageOffer(packageOffer);
        owner.selectedMobilePackage = packageOffer;
    }
}
