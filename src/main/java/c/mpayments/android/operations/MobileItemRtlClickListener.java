/*
 * Handles a tap in the mobile package list dialog on the right-to-left path below Honeycomb, which
 * buildMobileDropdown selects. It does the same work as the plain mobile item listener: it
 * dismisses the dropdown, updates the charging note, question and selector label, and records the
 * package in the session and the owner. The difference is that each string passes through
 * TextFormatter.format, and the owner's loaded typeface is applied to the changed views.
 */
package c.mpayments.android.operations;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.TextFormatter;

class MobileItemRtlClickListener implements OnItemClickListener {

    final ShowProductsOperation owner;
    
    MobileItemRtlClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }
    

    public void onItemClick(AdapterView parentView, View childView, int position, long id) {
        Logger.debug("User choose item at the position: " + position);       	

        if (owner.mobileDropdown.get() != null) {
           owner.mobileDropdown.get().dismiss();
           owner.dropdownOpen = false;
        }

        // The position maps directly into mobilePackages, because buildMobileDropdown adds one
        // entry per package in order.
        Product packageOffer = owner.mobilePackages.get(position);
        // The case-insensitive "wallet" match picks the wallet charging note, and any other
        // payment type gets the bill note.
        if (packageOffer.getPaymentType().equalsIgnoreCase("wallet")) {
            owner.chargingInfoText.setText(TextFormatter.format(StringResources.getString(owner.getSession()
                    .getContext(), "payment_bill_charging_info_wallet")));
        } else {
            owner.chargingInfoText.setText(TextFormatter.format(StringResources.getString(owner.getSession()
                    .getContext(), "payment_bill_charging_info")));
        }

        // owner.typeface is loaded only on the pre-Honeycomb right-to-left path, the only path
        // that installs this listener, so it is set when this code runs.
        owner.questionText.setTypeface(owner.typeface);
        owner.mobileSelector.setTypeface(owner.typeface);

              
        String question = String.format(StringResources.getString(owner.getSession().getContext(), "pay_question"), 
				owner.currencyFormat.format(packageOffer.getPrice()), packageOffer.getCurrency());
        owner.questionText.setText(TextFormatter.format(question));
        // The label uses the same four arguments as each list entry (quantity, item name,
        // formatted price, currency), so the selector reads like the chosen row.
        String item = String.format(StringResources.getString(owner.getSession().getContext(), "purchase_dropdown_item"), 
				packageOffer.getQuantity().toString(), packageOffer.getItemName(), owner.currencyFormat.format(packageOffer.getPrice()), packageOffer.getCurrency());
        owner.mobileSelector.setText(TextFormatter.format(item));
        owner.getSession().setPackageOffer(packageOffer);

        owner.selectedMobilePackage = packageOffer;
    }

}
