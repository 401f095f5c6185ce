package c.mpayments.android.operations;

import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.dialog.WaitDialog;

class DismissButtonListener implements OnClickListener {

	final ShowProductsOperation controller;
	final WaitDialog dialog;

	DismissButtonListener(ShowProductsOperation controller,
			WaitDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Closes the info dialog and clears the infoDialogShown flag that InfoButtonListener set.
		dialog.dismiss();
		controller.infoDialogShown = false;
	}

}
