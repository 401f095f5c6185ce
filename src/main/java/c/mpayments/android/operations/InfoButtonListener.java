package c.mpayments.android.operations;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

class InfoButtonListener implements OnClickListener {

	final ShowProductsOperation controller;

	InfoButtonListener(ShowProductsOperation controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		Logger.debug("User pressed 'Info' button.");
		// The info dialog is built fresh each time and held weakly; infoDialogShown is set
		// while it shows.
		Dialog dialog = controller.buildInfoDialog();
		controller.infoDialog = new WeakReference<Dialog>(dialog);
		controller.infoDialogShown = true;
		dialog.show();
	}

}
