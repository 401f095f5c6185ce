/*
 * Opens the mobile package list: it builds a fresh ListDialog, keeps it weakly in mobileDropdown
 * and sets dropdownOpen before showing it, so the flag is already true while the list is visible.
 */
package c.mpayments.android.operations;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.dialog.ListDialog;

import java.lang.ref.WeakReference;

class MobileDropdownClickListener implements OnClickListener {

	final ShowProductsOperation controller;

	MobileDropdownClickListener(ShowProductsOperation controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		ListDialog dialog = controller.buildMobileDropdown();
		controller.mobileDropdown = new WeakReference<>(dialog);
		controller.dropdownOpen = true;
		dialog.show();
	}

}
