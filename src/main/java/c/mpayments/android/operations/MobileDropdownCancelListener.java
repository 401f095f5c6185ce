/*
 * Clears ShowProductsOperation's dropdownOpen flag when the dialog it is set on is canceled,
 * undoing what MobileDropdownClickListener set on opening.
 */
package c.mpayments.android.operations;

import android.content.DialogInterface;

class MobileDropdownCancelListener implements DialogInterface.OnCancelListener {

	final ShowProductsOperation controller;

	MobileDropdownCancelListener(ShowProductsOperation controller) {
		this.controller = controller;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		controller.dropdownOpen = false;
	}

}
