/*
 * Drives a subscription purchase for one Activity. startPurchase checks device conditions, then
 * either offers to re-check a stored pending transaction or fetches subscription intervals. Each
 * step is an Operation whose result goes to one of the callback objects held here, which builds
 * and runs the next step. Those callbacks share this object's session, activity reference, day
 * count and operation slots, and store each new step through setCurrentOperation so pause, resume,
 * configuration change and destroy reach it. Ids of started subscription transactions are kept as
 * a semicolon-separated list in private SharedPreferences.
 */
package c.mpayments.android.flow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.SubscriptionManager;
import c.mpayments.android.condition.AccountCheck;
import c.mpayments.android.condition.ConnectivityCheck;
import c.mpayments.android.condition.ConnectivityCondition;
import c.mpayments.android.condition.DeviceCheck;
import c.mpayments.android.condition.PaymentCondition;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.core.PurchaseCallback;
import c.mpayments.android.operations.ShowPendingTransactionDialogOperation;
import c.mpayments.android.operation.CheckTransactionStatusOperation;
import c.mpayments.android.operation.ShowFailedPaymentConditionOperation;
import c.mpayments.android.operation2.GetSubscriptionIntervalsOperation;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionPaymentService implements PaymentService
{
    private static final String TAG = "CentiliSubscriptionService";

    /**
     * Preference file and key under which pending transaction ids are stored, for example "a;b"
     * for two ids.
     */
    private static final String PREFS_NAME = "c.mpayments.android";
    private static final String IDS_KEY = "centili.subscription.ids";

    /**
     * Held weakly, so get() returns null once the activity is gone. attach and
     * onConfigurationChanged replace it with a new activity.
     */
    WeakReference<Activity> activityRef;
    /**
     * Stays null until setListener is called; callbacks reading it may still find a collected,
     * null referent.
     */
    WeakReference<PurchaseListener> listenerRef = null;
    /**
     * Checked in insertion order, and the first unmet condition is the one reported.
     */
    private List<PaymentCondition> conditions = new ArrayList<PaymentCondition>();
    /**
     * Replaced on every startPurchase and checkPreviousTransaction. The callbacks read it through
     * this field, so they see the latest session.
     */
    PaymentSession session = null;
    /**
     * currentOperation is the step every lifecycle call acts on. additionalOperation holds the SMS
     * send that SubscriptionInstructionsCallback runs next to the status check; only pause, resume
     * and the progress cancel listener act on it.
     */
    private Operation currentOperation = null,
            additionalOperation = null; // optional. used to provide a second process to operation flow

    /**
     * Day count of the chosen interval, set by ProductChoiceCallback and reported by
     * buildResponse.
     */
    int subscriptionDays;

    /**
     * These three callbacks are used only inside this class. The package-visible ones below are
     * read by sibling callbacks when they chain the next operation.
     */
    private OperationContext conditionFailedCallback  = new PurchaseFailedCallback(this),
            pendingDialogCallback = new ConfirmationCallback(this),
                    intervalsCallback = new GetIntervalsCallback(this);

    OperationContext productChosenCallback = new ProductChoiceCallback(this),
                    instructionsCallback = new SubscriptionInstructionsCallback(this),
                    smsCallback = new SmsSendCallback(this);

    /**
     * Receives the result of the subscription status check and of a test payment, as well as the
     * cancel reported by the progress cancel listener.
     */
    PurchaseCallback resultCallback = new SubscriptionResultHandler(this);

    OperationContext errorCallback = new PurchaseFailedHandler(this),
            cancelCallback = new PurchaseCanceledHandler(this);

    /**
     * Attached to the progress dialog before each show, so back on the dialog stops the running
     * operations.
     */
    DialogInterface.OnCancelListener cancelListener = new SubscriptionProgressCancelListener(this);

    public SubscriptionPaymentService(Activity activity)
    {
        activityRef = new WeakReference(activity);

        // With several unmet conditions, the connectivity ones added first are reported before the
        // account and device checks.
        conditions.add(new ConnectivityCondition(activity));
        conditions.add(new ConnectivityCheck(activity));
        conditions.add(new AccountCheck(activity));
        conditions.add(new DeviceCheck(activity));
    }

    /**
     * Returns the first condition whose isMet() is false, logging its description, or null when
     * all pass.
     */
    private PaymentCondition findUnmetCondition()
    {
        for (PaymentCondition condition : conditions)
        {
            if (!condition.isMet())
            {
                Logger.debug("Payment condition not met: " + condition.getDescription());
                return condition;
            }
        }

        return null;
    }


    /**
     * Initializes a purchase operation with parameters from the request object.
     *
     * @param request - an object containing all the required parameters
     */
    @Override
    public long startPurchase(PurchaseRequest request)
    {
        // The session is created even when a condition fails, because the failed-condition message
        // operation needs it. The return value is 1 in that case and 0 once a flow has started.
        PaymentCondition failedCondition = findUnmetCondition();

        session = new PaymentSession(request, activityRef.get());

        if (failedCondition != null)
        {
            ShowFailedPaymentConditionOperation op =
                    new ShowFailedPaymentConditionOperation(failedCondition, conditionFailedCallback, session);

            setCurrentOperation(op);
            op.run();
            return 1L;
        }

        // With pending handling enabled and an id stored, the user is asked first.
        // ConfirmationCallback then either checks the old transaction or calls
        // startNormalPurchase.
        if (SubscriptionManager.isPendingTransactionHandlingEnabled() && hasPendingTransactions(activityRef.get()))
        {
            Logger.debug("There are PENDING transactions!");
            Operation op =
                    new ShowPendingTransactionDialogOperation(pendingDialogCallback, session);

            setCurrentOperation(op);
            op.run();
        }
        else
        {
            startNormalPurchase();
        }

        return 0L;
    }

    /**
     * Checks the status of the first stored pending transaction.
     */
    public void checkPreviousTransaction()
    {
        Logger.debug("Continuing with 'CheckPurchaseStatusOperation' to check state of previous transaction.");
        // The request of the running session is kept (the pending dialog's "Yes"); a check started
        // on its own gets a placeholder request, as the one-time check does.
        session = new PaymentSession(session != null ? session.getRequest() : new PurchaseRequest("dummy"), activityRef.get());

        // The id is read through the new session's context, so this must follow the session
        // replacement. Only the oldest stored id is checked, and with none stored the last message
        // is set to null.
        String prevTransactionId = readTransactionId();

        session.setLastMessage(prevTransactionId);
        // The dialog is shown and waiting is set, so onConfigurationChanged re-shows the dialog
        // after a configuration change.
        session.getDialog().setOnCancelListener(cancelListener);
        session.getDialog().show();
        session.setWaiting(true);

        String processingMessage =
                StringResources.getString(activityRef.get(),"processing_please_wait")
                        + "\n" + StringResources.getString(activityRef.get(),"processing_subscription");
        session.setProcessingMessage(processingMessage);

        String dialogMessage = StringResources.getString(activityRef.get(), "purchase_wait");

        Operation op = new CheckTransactionStatusOperation(resultCallback, session, true, dialogMessage);
        setCurrentOperation(op);
        op.run();
    }

    final void startNormalPurchase()
    {
        // Relies on session having been set by startPurchase; the intervals' outcome goes to
        // GetIntervalsCallback.
        Operation op =
                new GetSubscriptionIntervalsOperation(intervalsCallback, session);

        setCurrentOperation(op);
        op.run();
    }


    /**
     * Returns the purchase listener.
     *
     * @return PurchaseListener
     */
    public PurchaseListener getListener()
    {
        // listenerRef starts null, so this requires setListener to have been called. It can still
        // return null once the listener has been collected.
        return (PurchaseListener) listenerRef.get();
    }

    /**
     * Sets the listener so it could be notified at the end of the process
     */
    public void setListener(PurchaseListener listener)
    {
        listenerRef = new WeakReference(listener);
    }

    @Override
    public void attach(Activity activity)
    {
        activityRef = new WeakReference(activity);
    }

    /**
     * Retrieves the current state of the operation and its associated payment session and returns
     * a PurchaseResponse object.
     *
     * @return PurchaseResponse object
     */
    final PurchaseResponse buildResponse()
    {
        // session must be non-null, as it is read without a check.
        PurchaseResponse purchaseResponse = new PurchaseResponse();

        // Request fields are filled first. The item name is then overwritten by the service name
        // when subscription info exists.
        if (session.getRequest() != null)
        {
            purchaseResponse.setApiKey(session.getRequest().getApiKey());
            purchaseResponse.setClientId(session.getRequest().getClientId());
            purchaseResponse.setItemName(session.getRequest().getItemName());
        }

        if (session.getSubscriptionInfo() != null)
        {
            purchaseResponse.setCurrency(session.getSubscriptionInfo().getCurrency());
            purchaseResponse.setItemName(session.getSubscriptionInfo().getServiceName());

            // Price, an amount of 1 and the day count are filled only once an interval was chosen,
            // so a monthly pick reports an interval of 30.
            if (session.getInterval() != null)
            {
                purchaseResponse.setPrice(session.getInterval().getPrice());
                purchaseResponse.setItemAmount(1);

                purchaseResponse.setInterval(subscriptionDays);
            }
        }

        if (session.getStatusResponse() != null)
        {
            // The transaction id is taken from the session's last message, which the subscribe
            // request or checkPreviousTransaction (the stored id) sets.
            purchaseResponse.setTransactionId(session.getLastMessage());
        }

        if (session.getLastStatusResponse() != null)
        {
            // An error message is set only for a FAILED last status; any other status leaves it
            // unset.
            if (session.getLastStatusResponse().getStatus().equals(Constants.STATUS_FAILED))
            {
                purchaseResponse.setErrorMessage(
                        session.getLastStatusResponse().getMessage());
            }
        }

        return purchaseResponse;
    }

    /**
     * @return The current Operation object
     */
    final Operation getCurrentOperation()
    {
        return currentOperation;
    }

    Operation getOperation(boolean thatAdditional)
    {
        // false selects the current slot, true the additional one.
        if(!thatAdditional)
        {
            return getCurrentOperation();
        }

        return additionalOperation;
    }

    void setCurrentOperation(Operation operation)
    {
        this.currentOperation = operation;
    }

    /**
     * Sets the given operation either as the current or as the additional one.
     *
     * @param newOperation  the Operation object that should replace the existing one
     * @param toAdditional  whether the operation should be stored as the additional one
     */
    final void setOperation(Operation newOperation, boolean toAdditional)
    {
        if(!toAdditional)
        {
            setCurrentOperation(newOperation);
        }
        else
        {
            this.additionalOperation = newOperation;
        }
    }


    // ////////////////////////////////////////////////////////////////////
    // ///////////////////////// LIFECYCLE CHAIN //////////////////////////
    // ////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroy(Activity activity)
    {
        // Only the current operation is destroyed, and the dialog is dismissed only in that case.
        // session is assumed to be set whenever an operation is.
        if (currentOperation != null)
        {
            Logger.debug("Pausing current operation...");

            session.dismissDialog();
            currentOperation.destroy();
        }
    }

    @Override
    public void onPause(Activity activity)
    {
        // Both slots are paused independently, so the SMS send and the status check pause
        // together.
        if (currentOperation != null || additionalOperation != null)
        {
            if (currentOperation != null)
            {
                Logger.debug("Pausing current operation...");
                currentOperation.pause();
            }

            if (additionalOperation != null)
            {
                Logger.debug("Pausing additional operation...");
                additionalOperation.pause();
            }
        }
    }

    @Override
    public void onResume(Activity activity)
    {
        Logger.debug("CentiliSubscriptionService.notifyOnResume() called.");

        // Resume mirrors onPause, reaching both slots independently.
        if (currentOperation != null || additionalOperation != null)
        {
            if (currentOperation != null)
            {
                Logger.debug("Resuming current operation...");
                currentOperation.resume();
            }

            if (additionalOperation != null)
            {
                Logger.debug("Resuming additional operation...");
                additionalOperation.resume();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity)
    {
        Logger.debug("Centili payment service notified of configuration CHANGE.");

        // The new activity replaces both the reference and the session context, so StringResources
        // lookups in the callbacks use it. session must be non-null here.
        activityRef = new WeakReference(activity);

        session.setContext(activity);

        // The dialog is re-shown only while the session is waiting, with the cancel listener
        // attached again.
        if (session.isWaiting())
        {
            session.getDialog().setOnCancelListener(cancelListener);
            session.getDialog().show();
        }

        if (currentOperation != null)
        {
            Logger.debug("Resuming current operation...");
            currentOperation.recreate();
        }

        // additionalOperation is never 'recreated', only resumed/paused
    }

    @Override
    public void stop()
    {
        // Only dismisses the dialog; the operations in both slots are left as they are.
        Logger.debug("Cleanup", TAG);

        if (session != null)
        {
            session.dismissDialog();
        }
    }


    public boolean hasPendingTransactions(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String ids = prefs.getString(IDS_KEY, null);

        // Any non-empty stored list counts as pending. The empty string that removeTransactionId
        // leaves after removing the last id counts as none.
        if(!TextUtils.isEmpty(ids))
        {
            Logger.debug("Transactions: " + ids);
            return true;
        }

        return false;
    }

    void storeTransactionId(String id)
    {
        Logger.debug("Storing transaction id: " + id);

        // Appends to the stored list without checking for duplicates: stored "a" plus "b" becomes
        // "a;b". It uses the session's context, so a session must exist.
        SharedPreferences prefs = session.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String ids = prefs.getString(IDS_KEY, null);
        String list = null;

        if(!TextUtils.isEmpty(ids))
        {
            String prevId = ids;
            list = prevId + ";" + id;
        }
        else
        {
            list = id;
        }

        SharedPreferences.Editor ed = prefs.edit();

        ed.putString(IDS_KEY, list);
        // commit writes synchronously, so the id is saved before the SMS send starts.
        ed.commit();
    }

    void removeTransactionId(String id)
    {
        Logger.debug("Removing transaction id: " + id);

        SharedPreferences prefs = session.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String ids = prefs.getString(IDS_KEY, null);

        if(!TextUtils.isEmpty(ids))
        {
            // Every entry equal to id is dropped and the rest are rejoined. For example, "a;b;c"
            // without "b" builds "a;c;" and is trimmed to "a;c". Removing the only id stores an
            // empty string.
            String[] idsList = ids.split(";");

            String list = "";

            for(String s : idsList)
            {
                if(!s.equals(id))
                {
                    list += s + ";";
                }
            }

            if(list.length() > 0)
            {
                list = list.substring(0, list.length() -1);
            }

            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(IDS_KEY, TextUtils.isEmpty(ids) ? null : list);
            ed.commit();
        }
        else
        {
            Logger.debug("Transaction id not found!");
        }
    }

    private String readTransactionId()
    {
        Logger.debug("Reading transaction id...");

        SharedPreferences prefs = session.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String ids = prefs.getString(IDS_KEY, null);

        if(!TextUtils.isEmpty(ids))
        {
            // The first entry is the oldest, since storeTransactionId appends at the end; "a;b"
            // yields "a".
            String[] idsList = ids.split(";");

            Logger.debug("Found id: " + idsList[0]);
            return idsList[0];
        }
        else
        {
            Logger.debug("Found no ids!");
        }

        return null;
    }

}
