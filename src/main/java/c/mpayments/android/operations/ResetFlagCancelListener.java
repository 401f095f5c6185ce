/*
 * Clears ShowProductsOperation's infoDialogShown flag when the dialog it is set on is canceled,
 * the same reset that DismissButtonListener does on its button.
 */
package c.mpayments.android.operations;

import android.content.DialogInterface;

class ResetFlagCancelListener implements DialogInterface.OnCancelListener {

	final ShowProductsOperation controller;

	ResetFlagCancelListener(ShowProductsOperation controller) {
		this.controller = controller;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		controller.infoDialogShown = false;
	}

}
