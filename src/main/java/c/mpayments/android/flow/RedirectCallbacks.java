/*
 * Handles the result of a continue-transaction step: success asks for the purchase instruction
 * again and feeds it to instructionsCallback, while cancel and failure show a message dialog that
 * routes on to the cancel or failure callbacks. Each handler replaces the owner's current
 * operation before it runs the new one.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operations.GetPurchaseInstructionOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.StringResources;

/**
 * Callbacks that request the purchase instruction again on success.
 */
class RedirectCallbacks implements OperationContext {
    
    final OneTimePaymentService owner;

    RedirectCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        // re-ask for purchase instruction
        GetPurchaseInstructionOperation getPurchaseInstructionOperation = new GetPurchaseInstructionOperation(
                owner.instructionsCallback, owner.session);
        // It is registered as current before run(), so the cancel and failure paths of other
        // callbacks find it there.
        owner.setCurrentOperation(getPurchaseInstructionOperation);
        getPurchaseInstructionOperation.run();
    }

    @Override
    public void onCancel() {
        // On cancel the dialog shows the nothing-charged note, and confirming it leads to
        // CancelCallbacks, which stop the held operations and tell the listener.
        ShowMessageOperation showMessageOperation = new ShowMessageOperation(owner.cancelCallbacks, owner.session);
        showMessageOperation.setTitle(StringResources.getString(owner.activityRef.get(),
                "purchase_canceled"));
        showMessageOperation.setMessage(StringResources.getString(owner.activityRef.get(),
                "nothing_charged_note"));
        owner.setCurrentOperation(showMessageOperation);
        showMessageOperation.run();
    }

    @Override
    public void onFailure() {
        // The failure dialog puts the retry prompt and the nothing-charged note on two lines, and
        // confirming it goes to FailureCallbacks.
        ShowMessageOperation showMessageOperation = new ShowMessageOperation(owner.failureCallbacks, owner.session);
        showMessageOperation.setTitle(StringResources.getString(owner.activityRef.get(),
                "purchase_unsuccessfull"));
        showMessageOperation.setMessage(StringResources.getString(owner.activityRef.get(),
                "please_try_again") + "\n" + StringResources.getString(owner.activityRef.get(),
                        "nothing_charged_note"));
        owner.setCurrentOperation(showMessageOperation);
        showMessageOperation.run();
    }

}
