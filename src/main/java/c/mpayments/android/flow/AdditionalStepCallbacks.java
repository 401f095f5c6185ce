/*
 * Reacts to the outcome of an extra step in the purchase flow, and each handler replaces the
 * owner's current operation with a new one and runs it. On success the running operation is
 * stopped and the transaction resumes through a continue operation wired to the redirect
 * callbacks. On cancel or failure a message dialog is shown instead, and its confirmation goes to
 * the cancel or failure callbacks. All shared state lives in the OneTimePaymentService passed in.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ContinueTransactionOperation;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.util.StringResources;

/**
 * Callbacks that continue the transaction with an additional step on success.
 */
class AdditionalStepCallbacks implements OperationContext {
    
    /**
     * The shared service that holds the session, the activity reference, the current operation and
     * the other callback sets, and every handler reads and updates it.
     */
    final OneTimePaymentService owner;

    AdditionalStepCallbacks(OneTimePaymentService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {

        // destroy current operation
        owner.getCurrentOperation().stop();

        // The continue step reports to redirectCallbacks, so a successful continue leads to a
        // fresh purchase instruction request.
        ContinueTransactionOperation continueOperation = new ContinueTransactionOperation(owner.redirectCallbacks,
                owner.session);
        // It is registered as current before run(), so a later cancel or failure sees it as the
        // owner's current operation.
        owner.setCurrentOperation(continueOperation);
        continueOperation.run();
    }

    @Override
    public void onCancel() {
        // When a message dialog is already the current operation, a repeated cancel returns early
        // instead of stacking a second dialog.
        if (owner.getCurrentOperation() != null && owner.getCurrentOperation() instanceof ShowMessageOperation) {
            // Message dialog has already been shown, skip.
            return;
        }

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
        // On failure the dialog goes to failureCallbacks, which report onPurchaseFailed to the
        // listener, and the message joins the retry prompt and the nothing-charged note with a
        // newline.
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
