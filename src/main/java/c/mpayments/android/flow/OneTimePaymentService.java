/*
 * Drives a one-time purchase and keeps the ids of unfinished transactions across app restarts.
 * startPurchase checks the payment conditions and then takes one of three paths: a
 * failed-condition message, a pending-transaction dialog, or fetching products. Each step is an
 * Operation built with one of the callback objects below, and each callback holds this service.
 * Callbacks hand control on by replacing session, currentOperation or additionalOperation and
 * running the next operation. Activity lifecycle calls are forwarded to both operations.
 * Transaction ids live in private SharedPreferences as one semicolon-joined string, and store,
 * remove and read all go through session.getContext().
 */
package c.mpayments.android.flow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseManager;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.condition.AccountCheck;
import c.mpayments.android.condition.ConnectivityCheck;
import c.mpayments.android.condition.ConnectivityCondition;
import c.mpayments.android.condition.DeviceCheck;
import c.mpayments.android.condition.PaymentCondition;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.core.PurchaseCallback;
import c.mpayments.android.operation.CheckTransactionStatusOperation;
import c.mpayments.android.operation.ShowFailedPaymentConditionOperation;
import c.mpayments.android.operations.GetPurchaseProductsOperation;
import c.mpayments.android.operations.ShowPendingTransactionDialogOperation;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Payment service that drives the purchase flow: it checks the payment conditions,
 * runs the purchase operations and keeps the ids of pending transactions.
 */
public class OneTimePaymentService
		implements PaymentService {
	private static final String LOG_TAG = "CentiliPaymentService";

	/**
	 * Name of the preferences file shared by hasPendingTransactions, storeTransactionId,
	 * removeTransactionId and readTransactionId.
	 */
	private static final String PREFS_NAME = "c.mpayments.android";

    /**
     * Holds ids joined by ';' in the order they were stored, for example "a;b".
     */
    private static final String TRANSACTION_IDS_KEY = "centili.transaction.ids";


	/**
	 * Weak, so the service does not keep an activity alive; attach and onConfigurationChanged
	 * replace it.
	 */
	WeakReference<Activity> activityRef;
	/**
	 * Stays null until setListener is called.
	 */
	WeakReference<PurchaseListener> listenerRef = null;

	/**
	 * Checked in insertion order; only the first unmet condition is reported.
	 */
	private List<PaymentCondition> conditions = new ArrayList<PaymentCondition>();

	/**
	 * Replaced by each startPurchase and checkPreviousTransaction; it carries request, dialog,
	 * status responses and the last message between callbacks.
	 */
	PaymentSession session = null;

    /**
     * The main step of the flow; callbacks overwrite it as the flow advances.
     */
    Operation currentOperation = null;
	/**
	 * Runs beside currentOperation; SmsWaitHandler puts the status check here while the SMS wait
	 * is current.
	 */
	Operation additionalOperation = null;


    /**
     * Each callback keeps a reference to this service and reads or replaces its fields.
     */
    private OperationContext conditionFailedCallback = new FailureMessageCallback(this),
			checkStatusCallback = new NormalFlowCallbacks(this),
			productsCallback = new GetPurchaseProductsCallback(this);

	OperationContext productChoiceCallback = new ShowProductsCallback(this),
			paymentInitCallback = new PaymentInitializationCallback(this),
			pinCallback = new PinDialogCallback(this),
			pinUpdateCallback = new PinUpdateCallback(this),
			phoneNumberCallback = new PhoneNumberCallback(this),
			instructionsCallback = new PurchaseFlowCallback(this);

	/**
	 * Chained in this order: the send result starts a reply wait, and the reply starts the
	 * confirmation.
	 */
	OperationContext smsWaitCallback = new SmsWaitHandler(this),
			smsReplyCallback = new SmsReplyHandler(this),
			replyConfirmationCallback = new ReplyConfirmationHandler(this);

	OperationContext smsSendCallbacks = new SmsSendCallbacks(this),
			redirectCallbacks = new RedirectCallbacks(this),
			confirmCallbacks = new ConfirmCallbacks(this),
			chargeCallbacks = new ChargeCallbacks(this),
			mobileDataCallbacks = new MobileDataCallbacks(this),
			additionalStepCallbacks = new AdditionalStepCallbacks(this),
			waitCallbacks = new WaitCallbacks(this);
	/**
	 * Receives the results of transaction status checks.
	 */
	PurchaseCallback purchaseResultCallback = new PurchaseResultCallbacks(this);
	OperationContext failureCallbacks = new FailureCallbacks(this),
			cancelCallbacks = new CancelCallbacks(this),
			purchaseFailedCallback = new FailureMessageCallback(this);

	/**
	 * Set on the progress dialog in checkPreviousTransaction and again after a configuration
	 * change.
	 */
	DialogInterface.OnCancelListener progressCancelListener = new ProgressCancelListener(this);
	DialogInterface.OnCancelListener dialogCancelListener = new ProgressCancelHandler(this);

	/**
	 * Creates the service for the given activity and registers the payment conditions.
	 *
	 * @param activity
	 */
	public OneTimePaymentService(Activity activity) {
		activityRef = new WeakReference(activity);
		// This order decides which condition is reported: connectivity is checked before account
		// and device.
		conditions.add(new ConnectivityCondition(activity));
		conditions.add(new ConnectivityCheck(activity));
		conditions.add(new AccountCheck(activity));
		conditions.add(new DeviceCheck(activity));
	}


	/**
	 * Checks if all conditions necessary to initiate a charge are satisfied.
	 *
	 * @return The first {@link PaymentCondition} that is not met, or "null" if all conditions are met.
	 */
	private PaymentCondition findUnmetCondition() {
		// An empty list yields null, which means every condition is met.
		for (PaymentCondition condition : conditions) {
			if (!condition.isMet()) {
				Logger.log("Payment condition not met: " + condition.getDescription());
				return condition;
			}
		}
		return null;
	}


	@Override
	public long startPurchase(PurchaseRequest request) {
		final PaymentCondition condition = findUnmetCondition();

		// The session is created even when a condition fails, because the failure operation needs
		// it.
		session = new PaymentSession(request, activityRef.get());

		if (condition != null) { // a payment condition is not met
			final Operation operation = new ShowFailedPaymentConditionOperation(condition, conditionFailedCallback, session);

            setCurrentOperation(operation);

			operation.run();
			// Returns 1 only when a condition is unmet; both other paths return 0.
			return 1;
		}
		else if (PurchaseManager.isPendingTransactionHandlingEnabled() && hasPendingTransactions(activityRef.get())) {
			Logger.log("There are PENDING transactions!");
			final Operation operation = new ShowPendingTransactionDialogOperation(checkStatusCallback, session);
			setCurrentOperation(operation);
			operation.run();
		}
		else {
            startNormalPurchase();
		}

		return 0;
	}


    public void checkPreviousTransaction() {
		Logger.log("Continuing with 'CheckPurchaseStatusOperation' to check state of previous transaction.");

		// The session has to exist before readTransactionId, which reads preferences through
		// session.getContext().
		session = new PaymentSession(new PurchaseRequest("dummy"), activityRef.get());
		// Resumes with the oldest stored id, the first token.
		session.setLastMessage(readTransactionId());

		String processingMessage = StringResources.getString(activityRef.get(), "processing_please_wait") + "\n" +
					StringResources.getString(activityRef.get(), "processing3");
		// The cancel listener is attached before show(), so cancelling the dialog goes to
		// progressCancelListener.
		session.getDialog().setOnCancelListener(progressCancelListener);
		session.setProcessingMessage(processingMessage);
		session.getDialog().show();
		// Marking the session as waiting makes onConfigurationChanged show the dialog again.
		session.setWaiting(true);

		String processing = StringResources.getString(activityRef.get(), "purchase_wait");

		final Operation checkPurchaseOperation = new CheckTransactionStatusOperation(purchaseResultCallback, session, true, processing);
		setCurrentOperation(checkPurchaseOperation);
		checkPurchaseOperation.run();
	}


    final void startNormalPurchase() {
        // Fetching products starts the normal flow; productsCallback continues it.
        final Operation operation = new GetPurchaseProductsOperation(productsCallback, session);
        setCurrentOperation(operation);
        operation.run();
    }


    public PurchaseListener getListener() {
        return listenerRef.get();
    }


    public void setListener(PurchaseListener listener) {
        this.listenerRef = new WeakReference(listener);
    }


    @Override
    public void attach(Activity activity) {
        // Only the reference changes here; unlike onConfigurationChanged, the session context
        // stays the same.
        activityRef = new WeakReference(activity);
    }


    /**
     * Builds the listener's response from whatever the session has collected so far.
     */
    final PurchaseResponse buildResponse() {
        PurchaseResponse response = new PurchaseResponse();
        if (session.getRequest() != null) {
            response.setApiKey(session.getRequest().getApiKey());
            response.setClientId(session.getRequest().getClientId());
            // This item name is overwritten below when service info exists.
            response.setItemName(session.getRequest().getItemName());
        }

        if (session.getServiceInfo() != null) {
            response.setItemName(session.getServiceInfo().getItemName());
            // Price, currency and amount are set only when both service info and a package offer
            // are present.
            if (session.getPackageOffer() != null) {
                Product product = session.getPackageOffer();
                response.setCurrency(product.getCurrency());
                response.setPrice(product.getPrice());
                response.setItemAmount(product.getAmount());
            }
        }

        // The last message becomes the transaction id only after a status response exists.
        if (session.getStatusResponse() != null)
            response.setTransactionId(session.getLastMessage());

        // The error message is copied only when the last status equals STATUS_FAILED.
        if (session.getLastStatusResponse() != null && session.getLastStatusResponse().getStatus().equals(Constants.STATUS_FAILED))
            response.setErrorMessage(session.getLastStatusResponse().getErrorMessage());

        return response;
    }


	final Operation getCurrentOperation() { return currentOperation; }


	/**
	 * false gives the current operation and true gives the additional one.
	 */
	Operation selectOperation(boolean isAdditional) {
		if (!isAdditional)
			return getCurrentOperation();
		else
			return additionalOperation;
	}


    void setCurrentOperation(Operation operation) { this.currentOperation = operation; }


	/**
	 * Based on status stores current or additional operation.
	 *
     *
	 * @param operation Current operation to be stored.
	 * @param isAdditional Specifies if current operation is additional compared to {@link #getCurrentOperation()} operation.
	 */
	final void storeOperation(Operation operation, boolean isAdditional) {
		if (!isAdditional)
            setCurrentOperation(operation);
		else
			additionalOperation = operation;
	}


	/**
	 * Dismisses the dialog and destroys the current and the additional operation.
	 *
	 * @param activity
	 */
	@Override
	public void onDestroy(Activity activity) {
		// This destroys both operations; onPause only pauses them and onResume resumes them.
		// session must exist whenever an operation is set.
		if (currentOperation != null || additionalOperation != null) {
            // The dialog is dismissed only when there is an operation to destroy; neither field is
            // cleared here, unlike in stop().
            session.dismissDialog();
			if (currentOperation != null) {
				Logger.log("Destroying current operation...");
                currentOperation.destroy();
			}

			if (additionalOperation != null) {
				Logger.log("Destroying additional operation...");
				additionalOperation.destroy();
			}
		}
	}


	/**
	 * Pauses the current and the additional operation.
	 *
	 * @param activity
	 */
	@Override
	public void onPause(Activity activity) {
		// Pausing keeps both references so onResume can resume the same operations.
		if (currentOperation != null || additionalOperation != null) {
			if (currentOperation != null) {
				Logger.log("Pausing current operation...");
				currentOperation.pause();
			}
			if (additionalOperation != null) {
				Logger.log("Pausing additional operation...");
				additionalOperation.pause();
			}
		}
	}


	/**
	 * Resumes the current and the additional operation.
	 *
	 * @param activity
	 */
	@Override
	public void onResume(Activity activity) {
					Logger.log("CentiliPaymentService.notifyOnResume() called.");

        if (currentOperation != null || additionalOperation != null) {
			if (currentOperation != null) {
				Logger.log("Resuming current operation...");
                currentOperation.resume();
            }

			if (additionalOperation != null) {
				Logger.log("Resuming additional operation...");
				additionalOperation.resume();
			}
		}
	}


	@Override
	public void onConfigurationChanged(Activity activity) {
        Logger.log("Centili payment service notified of configuration CHANGE.");
		// The session context is swapped before the operations are recreated, so they rebuild
		// against the new activity.
		activityRef = new WeakReference<Activity>(activity);
        session.setContext(activity);

		// The progress dialog is shown again only while the session is in its waiting state.
		if (session.isWaiting()) {
			session.getDialog().setOnCancelListener(progressCancelListener);
			session.getDialog().show();
        }

        if (currentOperation != null) {
			Logger.log("Resuming current operation...");
			// Recreate, not resume, is used after a configuration change.
			currentOperation.recreate();
        }

        if (additionalOperation != null) {
			Logger.log("Resuming additional operation...");
            additionalOperation.recreate();
		}
	}


	/**
	 * Called to release all resources associated with current session.
	 */
	@Override
	public void stop() {
		Logger.log("Cleanup", "CentiliPaymentService");

        // The dialog is dismissed whenever a session exists, even if no operation is set.
        if (session != null)
			session.dismissDialog();

		// selectOperation(true) is the additional operation.
		if (getCurrentOperation() != null || selectOperation(true) != null) {
			session.dismissDialog();

			if (getCurrentOperation() != null) {
				Logger.log("Destroying current operation...");
				getCurrentOperation().stop();
                // Clearing after stop() stops later lifecycle calls from reaching the stopped
                // operation.
                setCurrentOperation(null);
            }

			if (selectOperation(true) != null) {
				Logger.log("Destroying additional operation...");
				selectOperation(true).stop();
				storeOperation(null, true);
			}
		}
	}


    /* RETURNS TRUE IF THERE ARE PENDING TRANSACTIONS */
    public boolean hasPendingTransactions(Context context) {
        // True only when the key holds a non-empty string; both a missing key and "" count as
        // none.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String transactions = settings.getString(TRANSACTION_IDS_KEY, null);
        if (!TextUtils.isEmpty(transactions)) {
            Logger.log("Transactions: " + transactions);
            return true;
        }
        return false;
    }


    void storeTransactionId(String transactionId) {
        SharedPreferences settings = session.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String transactions = settings.getString(TRANSACTION_IDS_KEY, null);

        // Only the last token is compared: with "a;b" stored, "b" leaves it unchanged and "a"
        // gives "a;b;a".
        if (!TextUtils.isEmpty(transactions)) {
            // skip the id if it is already the last stored one
            String[] tokens = transactions.split(";");
            if (tokens[tokens.length - 1].equals(transactionId)) {
                Logger.log("Transaction id is already stored. Continue.");
            } else {
                Logger.log("Storing transaction id: " + transactionId);
                transactions += ";" + transactionId;
            }
        } else {
            Logger.log("Storing transaction id: " + transactionId);
            transactions = transactionId;
        }

        Logger.log("Current transaction ids: " + transactions);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TRANSACTION_IDS_KEY, transactions);
        // commit() writes synchronously, so the id is saved before the flow goes on.
        editor.commit();
    }


    void removeTransactionId(String transactionId) {
        Logger.log("Removing transaction id: " + transactionId);

        SharedPreferences settings = session.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String transactions = settings.getString(TRANSACTION_IDS_KEY, null);

        // Nothing is written when both the stored list and the id are empty.
        if (TextUtils.isEmpty(transactions) && TextUtils.isEmpty(transactionId)) {
            Logger.log("Transaction id not found!");
        } else {
            String[] tokens = TextUtils.isEmpty(transactions) ? new String[0] : transactions.split(";");
            String newList = "";

            // Every token equal to the id is dropped: removing "a" from "a;b;a" leaves "b".
            for (String token : tokens)
                if (!token.equals(transactionId))
                    newList += token + ";";

            if (newList.length() > 0) {
                // Strips the trailing ';' left by the loop; if every token was removed, newList
                // stays "".
                newList = newList.substring(0, newList.length() - 1);
                Logger.log("Transaction ids: " + newList);
            }
            else
                Logger.log("There is no pending transactions.");

            SharedPreferences.Editor editor = settings.edit();
            // An empty stored list is written as null; otherwise the filtered list is written,
            // even when it is "", which hasPendingTransactions treats as none.
            editor.putString(TRANSACTION_IDS_KEY, (TextUtils.isEmpty(transactions) ? null : newList));
            editor.commit();
        }
    }


    private String readTransactionId() {
        Logger.log("Reading transaction id...");

        final SharedPreferences settings = session.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String transactions = settings.getString(TRANSACTION_IDS_KEY, null);

        if (!TextUtils.isEmpty(transactions)) {
            final String[] tokens = transactions.split(";");
            Logger.log("Found id: " + tokens[0]);
            // Returns the first, oldest, id: "a" for "a;b".
            return tokens[0];
        } else {
            Logger.log("Found no ids!");
            return null;
        }
    }

}
