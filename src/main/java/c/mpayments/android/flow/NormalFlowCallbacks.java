package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

/**
 * Callbacks that decide whether to continue with the normal purchase flow.
 */
class NormalFlowCallbacks implements OperationContext {

    final OneTimePaymentService owner;

    NormalFlowCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        // Yes on the pending dialog: the previous transaction's status is checked.
        owner.checkPreviousTransaction();
    }

    @Override
    public void onCancel() {
        Logger.debug("Continuing with normal purchase flow.");
        // Cancel means carry on: the normal purchase is started.
        owner.startNormalPurchase();
    }

    @Override
    public void onFailure() {
        // The user sees the cancel message even though this branch is the failure path.
        ShowMessageOperation showMessageOperation = new ShowMessageOperation(owner.cancelCallbacks, owner.session);
        showMessageOperation.setTitle(StringResources.getString(owner.activityRef.get(),
                "purchase_canceled"));
        showMessageOperation.setMessage(StringResources.getString(owner.activityRef.get(),
                "nothing_charged_note"));
        owner.setCurrentOperation(showMessageOperation);
        showMessageOperation.run();
    }

}
