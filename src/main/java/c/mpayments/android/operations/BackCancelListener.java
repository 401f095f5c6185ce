/*
 * Reacts when the dialog it is set on is canceled, for example by the back key: it clears
 * ShowProductsOperation's dialogShown flag, then passes the cancel on to that operation's
 * controller.
 */
package c.mpayments.android.operations;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class BackCancelListener implements DialogInterface.OnCancelListener {

	final ShowProductsOperation controller;

	BackCancelListener(ShowProductsOperation controller) {
		this.controller = controller;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled dialog (by pressing 'back').");
		controller.dialogShown = false;
		controller.getController().onCancel();
	}

}
