/*
 * Handles a tap in the wallet package list dialog when no right-to-left workaround is active. It
 * dismisses the dropdown, then rewrites the owner's charging note, price question and wallet
 * selector label for the chosen package. It then makes that package the session's offer and the
 * owner's selected wallet package.
 */
package c.mpayments.android.operations;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class WalletItemClickListener implements OnItemClickListener {

    final ShowProductsOperation owner;
    
    WalletItemClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }
    
    public void onItemClick(AdapterView parentView, View childView, int position, long id) {
        Logger.debug("User choose item at the position: " + position);
        
        // Dismissing and clearing the flag here means the next selector tap builds a fresh list.
        if (owner.walletDropdown.get() != null) {
            owner.walletDropdown.get().dismiss();
            owner.dropdownOpen = false;
        }

        // The position indexes walletPackages directly, since buildWalletDropdown adds entries in
        // the same order.
        Product packageOffer = owner.walletPackages.get(position);
        // The payment type is matched ignoring case and must not be null; any type other than
        // "wallet" gets the bill charging note.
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
        owner.walletSelector.setText(String.format(StringResources.getString(owner.getSession().getContext(), "purchase_dropdown_item")
        							, packageOffer.getQuantity().toString(), packageOffer.getItemName(), owner.currencyFormat.format(packageOffer.getPrice()), 
        								packageOffer.getCurrency()));
        // This overrides any earlier offer, including the mobile default buildDialog set when both
        // lists exist.
        owner.getSession().setPackageOffer(packageOffer);
        owner.selectedWalletPackage = packageOffer;
    }
}
