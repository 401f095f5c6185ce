/*
 * Clears the owner's dropdownOpen flag when the wallet list dialog is cancelled instead of closed
 * by an item pick.
 */
package c.mpayments.android.operations;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

class WalletDropdownCancelListener implements OnCancelListener {
    
    final ShowProductsOperation owner;
    
    WalletDropdownCancelListener(ShowProductsOperation owner) {
        this.owner = owner;
    }
    
    public void onCancel(DialogInterface dialog) {
        owner.dropdownOpen = false;
    }
}
