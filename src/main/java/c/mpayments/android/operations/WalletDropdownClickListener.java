/*
 * Opens the wallet package list on each tap. It builds a new ListDialog through
 * buildWalletDropdown and keeps it weakly in owner.walletDropdown, so the item listener and
 * destroy() can dismiss it.
 */
package c.mpayments.android.operations;

import android.view.View;
import android.view.View.OnClickListener;

import java.lang.ref.WeakReference;

import c.mpayments.android.dialog.ListDialog;

class WalletDropdownClickListener implements OnClickListener {

    final ShowProductsOperation owner;
    
    WalletDropdownClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        ListDialog dialog = owner.buildWalletDropdown();
        owner.walletDropdown = new WeakReference<>(dialog);
        dialog.show();
    }
}
