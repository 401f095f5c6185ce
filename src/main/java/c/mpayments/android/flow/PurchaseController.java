/*
 * Runs one purchase from start to finish over a chain of operations. startPurchase checks the
 * device conditions, creates the session and starts the configuration-parsing step. Handler
 * objects built with this controller then move the flow forward through the session and the
 * current and pending operation slots. Lifecycle calls rebind, recreate, destroy or stop those
 * operations, and buildPurchaseResponse turns session state into the listener's response.
 * Transaction ids are kept in shared preferences as one semicolon-separated string.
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
import c.mpayments.android.condition.ConnectivityCheck;
import c.mpayments.android.condition.ConnectivityCondition;
import c.mpayments.android.condition.DeviceCheck;
import c.mpayments.android.condition.PaymentCondition;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.core.PurchaseCallback;
import c.mpayments.android.operation.ShowFailedPaymentConditionOperation;
import c.mpayments.android.operations.ParseOfflinePurchaseConfigurationOperation;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Controlls and manages the payment service
 * 
 */
public class PurchaseController implements PaymentService{
	/* prefs file name */
	private static final String PREFS_NAME = "c.mpayments.android"; 
	/* prefs name for transaction ids */
	private static final String TRANSACTION_IDS_KEY = "centili.transaction.ids";
	
	/**
	 * Held weakly so the controller does not keep the activity alive; it is replaced on a
	 * configuration change.
	 */
	WeakReference<Activity> activityRef;
	/**
	 * Null until setPurchaseListener runs; after that, get returns null once the listener is
	 * collected.
	 */
	WeakReference<PurchaseListener> listenerRef = null;
	
	/* list of conditions that need to be met for purchase to start */
	private List conditions = new ArrayList();
	
	/* session state*/
	PaymentSession purchaseState = null;
	
	/* current operation */
	Operation currentOperation = null;
	/**
	 * A second operation slot next to the current one; onConfigurationChanged, onDestroy and stop
	 * handle both slots.
	 */
	Operation pendingOperation = null;
	
	/* callback of the operation showing an unmet payment condition */
	private OperationContext conditionFailedCallback = new OfflineConditionFailedHandler(this);
	OperationContext productChoiceCallback = new ProductChoiceHandler(this);

	/* callback of the first purchase step */
	private OperationContext configurationCallback = new OfflinePurchaseHandler(this);
	
	OperationContext smsReceiveCallback = new SmsReceiveHandler(this);
	PurchaseCallback resultCallback = new OutcomeHandler(this);
	OperationContext smsSendCallback = new OfflineSmsSendHandler(this);
	
	/* cancel listener */
	DialogInterface.OnCancelListener cancelListener = new PurchaseCancelListener(this);
	
	OperationContext failureMessageCallback = new OfflineFailureMessageHandler(this);
	OperationContext cancelMessageCallback = new OfflineCancelMessageHandler(this);
	
	/**
	 * Conditions are checked in the order they are added, so the first unmet one decides which
	 * message is shown.
	 */
	public PurchaseController(Activity activity) {
		activityRef = new WeakReference(activity);
		
		/* initialize conditions */
		conditions.add(new ConnectivityCondition(activity));
		conditions.add(new ConnectivityCheck(activity));
		conditions.add(new DeviceCheck(activity));
	}
	
	/**
	 * Returns the first condition whose isMet is false, or null when all of them pass; e.g. when
	 * the first check fails, the later ones are not consulted.
	 */
	private PaymentCondition findUnmetCondition(){
		Iterator it = conditions.iterator();
		while(it.hasNext()){
			PaymentCondition condition = (PaymentCondition) it.next();
			if(!condition.isMet()){
				Logger.debug("Payment condition not met: " + condition.getDescription());
				return condition;
			}
		}
		return null;
	}
	
	@Override
	public long startPurchase(PurchaseRequest request) {
		/* check conditions */
		PaymentCondition failedCondition = findUnmetCondition();
		
		/* start purchase */
		purchaseState = new PaymentSession(request,activityRef.get());
		// The session is created before the condition result is used, because the
		// condition-message operation also takes it.
		purchaseState.setSmsReceived(true);
		
		// Returns 1 when the purchase stopped on an unmet condition and 0 when the flow started.
		if(failedCondition != null){
			/* fail purchase by showing condition message */
			ShowFailedPaymentConditionOperation operation = new ShowFailedPaymentConditionOperation(failedCondition, conditionFailedCallback, purchaseState);
			setCurrentOperation(operation);
			operation.run();
			return 1L;
		}
		
		runPaymentInit();
		
		return 0L;
	}

	/**
	 * The config-parsing step is stored as current before it runs, so cleanup and recreation can
	 * reach it; its result goes to configurationCallback.
	 */
	private void runPaymentInit(){
		/* first step of purchase is parse config */
		ParseOfflinePurchaseConfigurationOperation oper = new ParseOfflinePurchaseConfigurationOperation(configurationCallback, purchaseState);
		setCurrentOperation(oper);
		oper.run();
	}
	
	@Override
	public void attach(Activity activity) {
		
	}
	
	@Override
	public void onConfigurationChanged(Activity activity) {
		Logger.debug("Offline payment service notified of configuration CHANGE.");
		// Rebinds to the new activity; the progress dialog is shown again only while waiting.
		activityRef = new WeakReference<Activity>(activity);
		// The session takes the new activity as its context, which the preference helpers below
		// read.
		purchaseState.setContext(activity);
		
		if(purchaseState.isWaiting()){
			purchaseState.getDialog().setOnCancelListener(cancelListener);
			purchaseState.getDialog().show();
		}
		
		if(currentOperation != null){
			Logger.debug("Recreating current operation...");
			currentOperation.recreate();
		}
		if(pendingOperation != null){
			Logger.debug("Recreating additional operation...");
			pendingOperation.recreate();
		}
	}
	
	@Override
	public void onDestroy(Activity activity) {
		// Called when the activity is destroyed: its dialogs go with it.
		if(currentOperation != null || pendingOperation != null){
			// The dialog is dismissed only when some operation exists, and destroy is used here
			// where stop() uses stop.
			purchaseState.dismissDialog();
			if(currentOperation != null){
				Logger.debug("Destroying current operation...");
				currentOperation.destroy();
			}
			if(pendingOperation != null){
				Logger.debug("Destroying additional operation...");
				pendingOperation.destroy();
			}
		}
	}

	@Override
	public void onResume(Activity activity) {
		
	}
	
	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void stop() {
		Logger.debug("Cleanup");
		
		// purchaseState stays null until startPurchase runs, so a stop before any purchase only
		// clears the operations.
		if(purchaseState != null)
			purchaseState.dismissDialog();
		
		if(currentOperation != null){
			Logger.debug("Stopping current operation...");
			currentOperation.stop();
			// Each slot is cleared after stopping, so a second stop call does nothing.
			setCurrentOperation(null);
		}
		if(pendingOperation != null){
			Logger.debug("Stopping additional operation...");
			pendingOperation.stop();
			setOperation(null, true);
		}
	}
	
	final Operation getCurrentOperation() {
		return currentOperation;
	}
	
	private Operation getOperation(boolean pending) {
		return pending?pendingOperation:getCurrentOperation();
	}
	
	void setCurrentOperation(Operation currentOperation) {
		this.currentOperation = currentOperation;
	}
	
	/**
	 * Picks the slot the same way as getOperation: true writes the pending slot, false goes
	 * through setCurrentOperation.
	 */
	final void setOperation(Operation operation, boolean pending) {
		if(!pending)
			setCurrentOperation(operation);
		else
			pendingOperation = operation;
	}
	
	/**
	 * Each part is copied only when its source exists, so a response built early in the flow
	 * carries only the request fields.
	 */
	final PurchaseResponse buildPurchaseResponse(){
		PurchaseResponse result = new PurchaseResponse();
		if(purchaseState.getRequest() != null){
			result.setApiKey(purchaseState.getRequest().getApiKey());
			result.setClientId(purchaseState.getRequest().getClientId());
			result.setItemName(purchaseState.getRequest().getItemName());
		}
		if(purchaseState.getServiceInfo() != null){
			// When service info is present, its item name replaces the request's item name set
			// above.
			result.setItemName(purchaseState.getServiceInfo().getItemName());
			// Currency, price and amount come from the chosen product, and only when one was
			// stored.
			if(purchaseState.getPackageOffer() != null){
				Product offer = purchaseState.getPackageOffer();
				result.setCurrency(offer.getCurrency());
				result.setPrice(offer.getPrice());
				result.setItemAmount(offer.getAmount());
			}
		}
		if(purchaseState.getStatusResponse() != null){
			// The transaction id is taken from the session's last message, and only once a status
			// response exists.
			result.setTransactionId(purchaseState.getLastMessage());
		}
		// An error message is added only when the last status equals the failed-status constant.
		if(purchaseState.getLastStatusResponse() != null && purchaseState.getLastStatusResponse().getStatus().equals(Constants.ERROR_STATUS_FAILED)){
			result.setErrorMessage(purchaseState.getLastStatusResponse().getErrorMessage());
		}
		
		return result;
	}

	/**
	 * Reads through the given context rather than the session, so it works before any purchase
	 * starts; any non-empty stored string counts as stored.
	 */
	public boolean hasStoredTransactions(Context context){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String transactions = settings.getString(TRANSACTION_IDS_KEY, null);
		if(!TextUtils.isEmpty(transactions)){
			Logger.debug("Transactions: " + transactions);
			return true;
		}
		return false;
	}

	/**
	 * Appends with ';' as the separator, e.g. stored "a" plus "b" becomes "a;b"; an id that is
	 * already present is appended again.
	 */
	void storeTransactionId(String transactionId){
		Logger.debug("Storing transaction id: " + transactionId);
		SharedPreferences settings = purchaseState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String oldValue = settings.getString(TRANSACTION_IDS_KEY, null);
		String newValue;
		if(!TextUtils.isEmpty(oldValue))
			newValue = oldValue+";"+transactionId;
		else
			newValue = transactionId;
			
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(TRANSACTION_IDS_KEY, newValue);
		edit.commit();
	}

	void removeTransactionId(String transactionId){
		Logger.debug("Removing transaction id: " + transactionId);
		SharedPreferences settings = purchaseState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String oldValue = settings.getString(TRANSACTION_IDS_KEY, null);
		// When nothing is stored, or the id is empty, the preferences are left untouched.
		if(TextUtils.isEmpty(oldValue) || TextUtils.isEmpty(transactionId)){
			Logger.debug("Transaction id not found!");
			return;
		}
			
		// Every matching entry is dropped, e.g. "a;b;a" minus "a" gives "b;", which is then cut to
		// "b". Removing the only id stores an empty string, which hasStoredTransactions reports as
		// none.
		String [] ids = oldValue.split(";");
		String newValue = "";
		for(String id : ids)
			if(!id.equals(transactionId))
				newValue+=id+";";
		//cut of last ';'
		if(newValue.length()>0)
			newValue = newValue.substring(0, newValue.length()-1);
			
		SharedPreferences.Editor edit = settings.edit();
		// oldValue is non-empty here because of the early return, so newValue is the value
		// written.
		edit.putString(TRANSACTION_IDS_KEY, TextUtils.isEmpty(oldValue)?null:newValue);
		edit.commit();
	}
	
	/**
	 * Returns the first id in the list, e.g. "x;y" gives "x", or null when nothing is stored.
	 */
	private String readTransactionId(){
		Logger.debug("Reading transaction id...");
		SharedPreferences settings = purchaseState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String oldValue = settings.getString(TRANSACTION_IDS_KEY, null);
		if(!TextUtils.isEmpty(oldValue)){
			String [] transids = oldValue.split(";");
			Logger.debug("Found id: "+transids[0]);
			//return first if many exist
			return transids[0];
		}
		Logger.debug("Found no ids!");
		return null;
	}

	public PurchaseListener getPurchaseListener() {
		return listenerRef.get();
	}

	public void setPurchaseListener(PurchaseListener listener) {
		listenerRef = new WeakReference(listener);
	}
}
