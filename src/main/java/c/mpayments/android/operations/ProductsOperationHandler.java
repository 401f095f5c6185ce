package c.mpayments.android.operations;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

/**
 * Receives the messages of ProductsFetchTask on the thread that built it: 1 completed, 2 failed,
 * 4 canceled. The progress dialog is closed before the controller is told.
 */
class ProductsOperationHandler extends Handler {

	final GetPurchaseProductsOperation operation;

	ProductsOperationHandler(GetPurchaseProductsOperation operation) {
		this.operation = operation;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETE'.",
					"GetPurchaseProductsOperation");
			// destroy() runs before every controller callback, so the callbacks start with the
			// progress dialog gone.
			operation.destroy();
			operation.getController().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.",
					"GetPurchaseProductsOperation");
			operation.destroy();
			operation.getController().onFailure();
			break;
		case 4:
			Logger.debug("Received message 'OPERATION_CANCELED'.",
					"GetPurchaseProductsOperation");
			operation.destroy();
			// Only the cancel path checks the controller for null. The completed and failed paths
			// call it directly.
			if (operation.getController() != null) {
				operation.getController().onCancel();
			}
			break;
		// Any other code is ignored.
		default:
			break;
		}
	}

}
