/*
 * Runs the unsubscribe flow for the activity's user. startPurchase first checks device conditions
 * in a fixed order. The first unmet one sets a result code and shows a failure message, and
 * otherwise the service shows a progress dialog and fetches subscription intervals.
 * Package-private handler objects chain the later steps: intervals, instructions, SMS send, status
 * check, result. They share the session, the result code and a single current operation that
 * lifecycle calls recreate, resume or destroy.
 */
package c.mpayments.android.flow;

import android.app.Activity;
import android.content.DialogInterface;

import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.UnsubscribeListener;
import c.mpayments.android.condition.AccountCheck;
import c.mpayments.android.condition.ConnectivityCheck;
import c.mpayments.android.condition.ConnectivityCondition;
import c.mpayments.android.condition.DeviceCheck;
import c.mpayments.android.condition.PaymentCondition;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.core.PurchaseCallback;
import c.mpayments.android.operation.ShowFailedPaymentConditionOperation;
import c.mpayments.android.operation2.GetSubscriptionIntervalsOperation;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UnsubscribeService implements PaymentService {

    private static final String TAG = "CentiliUnsubscribeService";
    
    /**
     * A weak reference, so the service never keeps a destroyed activity alive. It is replaced on
     * attach and on configuration change.
     */
    WeakReference<Activity> activityRef = null;

    /**
     * The order matters, since the first unmet condition decides the result code.
     */
    private List<PaymentCondition> paymentConditions = new ArrayList<PaymentCondition>();
    
    /**
     * Null until setUnsubscribeListener is called, which is why handlers check both the reference
     * and its value.
     */
    WeakReference<UnsubscribeListener> listenerRef = null;

    /**
     * Shared by all handlers. It is created in startPurchase, and the lifecycle methods other than
     * stop assume it exists.
     */
    PaymentSession purchaseSession;

    private Operation currentOperation;

    /**
     * The value -1 means unset. Codes 1 to 4 name the failed condition, 1000 means already
     * unsubscribed and 1001 means the SMS could not be sent.
     */
    int resultCode = -1;

    // Callbacks
    
    private OperationContext conditionFailedCallback = new UnsubscribeFailedHandler(this);
	/**
	 * Each handler keeps a reference to this service and reads or replaces its shared state.
	 */
	private OperationContext intervalsCallback = new GetIntervalsHandler(this);
	OperationContext instructionsCallback = new GetInstructionsHandler(this);
	
	OperationContext smsCallback = new UnsubscribeSmsSendHandler(this);
	PurchaseCallback resultCallback = new UnsubscribeResultHandler(this);
	OperationContext failedCallback = new UnsubscribeFailedCallbackHandler(this);
    OperationContext canceledCallback = new UnsubscribeCanceledHandler(this);

	// Stops the current operation when the progress dialog is canceled.
	private DialogInterface.OnCancelListener cancelListener = new BackPressCancelListener(this);

    
    /**
     * Conditions are added in check order, so the connectivity ones are tested before the account
     * and device checks.
     */
    public UnsubscribeService(Activity activity){
        this.activityRef = new WeakReference<Activity>(activity);
        
        paymentConditions.add(new ConnectivityCondition(activity));
        paymentConditions.add(new ConnectivityCheck(activity));
        paymentConditions.add(new AccountCheck(activity));
        paymentConditions.add(new DeviceCheck(activity));
    }
    
    /**
	 * Check if there is a payment condition that has not been met.
	 * @return the first unmet condition, or null if all are met
	 */
	private PaymentCondition findUnmetCondition() {
		// Stops at the first failure. If connectivity is met but the account check fails, the
		// account check is returned and the later checks are skipped.
		for(PaymentCondition paymentCondition : paymentConditions ){
			if(!paymentCondition.isMet()){
				Logger.debug("Payment condition not met: " + paymentCondition.getDescription());
				return paymentCondition;
			}
		}
		return null;
	}
    
	@Override
    public long startPurchase(PurchaseRequest request) {
    	
        PaymentCondition unmetCondition = this.findUnmetCondition();
        
		// The session is created even when a condition fails, because the failure message
		// operation needs it.
		this.purchaseSession = new PaymentSession(request, activityRef.get());

		if(unmetCondition != null){

			// The result code tells which condition was not met.
			if (unmetCondition instanceof ConnectivityCondition) {
				// For example, a failed AccountCheck sets 3, which the failure handler later
				// passes to the listener.
				resultCode = 1;
			}else if (unmetCondition instanceof ConnectivityCheck) {
				resultCode = 2;
			}else if (unmetCondition instanceof AccountCheck) {
				resultCode = 3;
			}else if (unmetCondition instanceof DeviceCheck) {
				resultCode = 4;
			}

			ShowFailedPaymentConditionOperation operation = new ShowFailedPaymentConditionOperation(
					unmetCondition, this.conditionFailedCallback, this.purchaseSession);

			this.setCurrentOperation(operation);

			operation.run();

			// Returns 1 when a condition blocked the flow and 0 when unsubscribing started.
			return 1L;
		}
		
		startUnsubscribe();
		
		return 0L;
    }

	private void startUnsubscribe(){

		String processingMsg = 
				StringResources.getString(activityRef.get(), "processing_please_wait") + "\n" + 
				StringResources.getString(activityRef.get(), "processing_unsubscribing");

		// The listener is set before the dialog shows, so back cancels the current operation from
		// the start.
		this.purchaseSession.getDialog().setOnCancelListener(cancelListener);
		this.purchaseSession.setProcessingMessage(processingMsg);
		// Marks the dialog as open so that onConfigurationChanged shows it again.
		this.purchaseSession.setWaiting(true);
		this.purchaseSession.getDialog().show();

		GetSubscriptionIntervalsOperation operation = new GetSubscriptionIntervalsOperation(false, intervalsCallback, this.purchaseSession);

		// The intervals operation becomes current before it runs, so lifecycle calls and back
		// presses reach it.
		this.setCurrentOperation(operation);

		operation.run();
	}
    
    /**
     * Used by the back-press listener and the SMS handler to stop whatever step is running.
     */
    final Operation getCurrentOperation(){
        return this.currentOperation;
    }
    
    private void setCurrentOperation(Operation operation) {
        this.currentOperation = operation;
    }
	
    public void setUnsubscribeListener(UnsubscribeListener listener){
        this.listenerRef = new WeakReference<UnsubscribeListener>(listener);
    }

    @Override
    public void attach(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onConfigurationChanged(Activity activity) {

        Logger.debug("Centili unsubscribe service notified of configuration CHANGE.");

        // The new activity replaces the old one in the service and in the session before the
        // dialog and operation are rebuilt.
        this.activityRef = new WeakReference<Activity>(activity);

        this.purchaseSession.setContext(activity);



        // The dialog is shown again only if it was open, with the cancel listener attached again.
        if(this.purchaseSession.isWaiting()){
            this.purchaseSession.getDialog().setOnCancelListener(cancelListener);
            this.purchaseSession.getDialog().show();
        }

        if(currentOperation != null){
            Logger.debug("Resuming current operation...");
            // Lets the running step rebuild its state for the new activity.
            currentOperation.recreate();
        }
    }
    
    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
		// With no current operation nothing happens. Otherwise the dialog is closed before the
		// operation is destroyed.
		if (currentOperation != null) {
			Logger.debug("Pausing current operation...");

			this.purchaseSession.dismissDialog();

			currentOperation.destroy();
		}
    }

    @Override
    public void onResume(Activity activity) {

        Logger.debug("CentiliUnsubscribeService.notifyOnResume() called.");

        // Resumes the step that was running before the activity paused.
        if(currentOperation != null){
        	
			if (currentOperation != null) {
				Logger.debug("Resuming current operation...");
				currentOperation.resume();
			}
        	
        }
        
    }

    @Override
    public void stop() {
        
        Logger.debug("Cleanup", "CentiliSubscriptionService");

		// Stop before startPurchase has no session, so the guard skips the dismiss.
		if (this.purchaseSession != null) {
			this.purchaseSession.dismissDialog();
		}
    }

    /**
     * Lets the handler classes set the current operation.
     */
    static void assignOperation(UnsubscribeService service, Operation operation) {
        // The setter is private, so this static method is how the handler classes replace the
        // current operation.
        service.setCurrentOperation(operation);
    }

}
