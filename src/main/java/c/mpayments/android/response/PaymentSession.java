/*
 * Holds the mutable state of one payment attempt: the purchase request, the price or subscription
 * data fetched for it, the chosen offer and interval, the latest server responses, received SMS
 * messages, and the waiting, active and cancelled flags. The Android context and the loading
 * dialog are held only through weak references, so the session does not keep them alive by itself.
 * getDialog rebuilds the dialog when the old one has been collected or dropped. setContext drops
 * the cached dialog when the context changes, so the next getDialog builds one on the new context.
 * The processing message is stored and applied to whichever dialog is current.
 */
package c.mpayments.android.response;

import android.content.Context;
import android.telephony.SmsMessage;

import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.dialog.LoadingDialog;
import c.mpayments.android.model.status.ErrorResponse;
import c.mpayments.android.model.status.PaymentInstruction;
import c.mpayments.android.model.status.PriceList;
import c.mpayments.android.model.status.Product;
import c.mpayments.android.model.status.SubscriptionInfo;
import c.mpayments.android.model.status.SubscriptionInterval;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

public class PaymentSession {
    /**
     * Weak, so the session does not keep an Activity alive; get() may return null once the context
     * is collected, and getDialog then passes that null to LoadingDialog.
     */
    private WeakReference<Context> contextRef;
    private PurchaseRequest request;
    private PriceList serviceInfo;
    private SubscriptionInfo subscriptionInfo;
    private Product packageOffer;
    private SubscriptionInterval interval;
    /**
     * Null until the first getDialog call, and null again after setContext switches to a different
     * context.
     */
    private WeakReference<LoadingDialog> dialogRef = null;
    private boolean waiting = false;
    private PaymentInstruction statusResponse;
    private PaymentInstruction lastStatusResponse;
    /**
     * Text shown by each dialog that getDialog creates. The constructor fills it from string
     * resources when a context is available; otherwise it stays null until setProcessingMessage is
     * called.
     */
    private String processingMessage = null;
    private String lastMessage = null;
    private SmsMessage[] smsMessages = null;
    private boolean smsReceived = false;
    private boolean active = true;
    private boolean cancelled = false;
    private ErrorResponse errorResponse;
    private String sessionId = null;
    private String paymentUrl;
    /**
     * Counts calls to incrementAttempts; nothing here resets it or puts a bound on it.
     */
    private int attempts = 0;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public PaymentSession(PurchaseRequest request, Context context) {
        this.contextRef = new WeakReference<Context>(context);
        this.request = request;
        if (contextRef.get() != null) {
            this.processingMessage = StringResources.getString(contextRef.get(), "processing_please_wait");
        }
    }

    public Context getContext() {
        return contextRef.get();
    }

    public void setContext(Context context) {
        // Only a change of context drops the dialog, and passing the same context keeps it. The
        // reference is cleared rather than the dialog dismissed, so a dialog that is showing is
        // not closed here.
        if (this.contextRef != null && context != this.contextRef.get() && this.dialogRef != null) {
            this.dialogRef.clear();
            this.dialogRef = null;
        }

        this.contextRef = new WeakReference<Context>(context);
    }

    public PurchaseRequest getRequest() {
        return request;
    }

    public void setRequest(PurchaseRequest request) {
        this.request = request;
    }

    public PriceList getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(PriceList serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public SubscriptionInfo getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

    public Product getPackageOffer() {
        return packageOffer;
    }

    public void setPackageOffer(Product packageOffer) {
        this.packageOffer = packageOffer;
    }

    public SubscriptionInterval getInterval() {
        return interval;
    }

    public void setInterval(SubscriptionInterval interval) {
        this.interval = interval;
    }

    public DeviceInfo getCallback() {
        return null;
    }


    /**
     * Reuses the cached dialog while it is still reachable. Otherwise it builds one on the current
     * context, caches it weakly and applies the stored processing message. Nothing here shows the
     * dialog.
     */
    public LoadingDialog getDialog() {
        LoadingDialog dialog = this.dialogRef == null ? null : this.dialogRef.get();
        if (dialog == null) {
            dialog = new LoadingDialog(contextRef.get());
            this.dialogRef = new WeakReference<LoadingDialog>(dialog);
            dialog.setMessage(processingMessage);
        }
        return dialog;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }


    public PaymentInstruction getStatusResponse() {
        return statusResponse;
    }

    public void setStatusResponse(PaymentInstruction statusResponse) {
        this.statusResponse = statusResponse;
    }

    public PaymentInstruction getLastStatusResponse() {
        return lastStatusResponse;
    }

    public void setLastStatusResponse(PaymentInstruction lastStatusResponse) {
        this.lastStatusResponse = lastStatusResponse;
    }

    /**
     * Leaves dialogRef in place, so a later getDialog returns this same dialog if it has not been
     * collected.
     */
    public void dismissDialog() {
        if (dialogRef != null) {
            LoadingDialog dialog = dialogRef.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Updates any live dialog at once and also stores the text, so dialogs that getDialog creates
     * later show it too.
     */
    public void setProcessingMessage(String processingMessage) {
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().setMessage(processingMessage);
        }
        this.processingMessage = processingMessage;
    }

    public String getLastMessage() {
        return this.lastMessage;
    }


    public boolean isSmsReceived() {
        return smsReceived;
    }

    public void setSmsReceived(boolean smsReceived) {
        this.smsReceived = smsReceived;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public SmsMessage[] getSmsMessages() {
        return smsMessages;
    }

    public void setSmsMessages(SmsMessage[] smsMessages) {
        this.smsMessages = smsMessages;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public String getPaymentUrl(){
        return paymentUrl;
    }

    public int getAttempts(){
        return attempts;
    }

    public void incrementAttempts(){
        attempts++;
    }
}
