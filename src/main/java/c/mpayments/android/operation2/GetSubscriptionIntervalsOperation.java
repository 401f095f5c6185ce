/*
 * Fetches subscription intervals on a background thread built from IntervalsRunnable while an
 * indeterminate progress dialog is on screen. The dialog is made in the constructor, and
 * ProgressDialog.show() displays it at once, so it is visible before run() is called; run() shows
 * it again and starts the thread. Passing showDialog false to the second constructor turns the
 * dialog off, and dialogRef then stays null. stop() dismisses the dialog and interrupts the
 * worker, destroy() only dismisses the dialog, and recreate() builds and shows a new one.
 */
package c.mpayments.android.operation2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.TextView;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.FontLoader;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.TextFormatter;

import java.lang.ref.WeakReference;

public class GetSubscriptionIntervalsOperation extends Operation {
    static final int maxAttempts = 5;
    static final int retryDelayMs = 5000;
    
    private static final String httpsIntervalsUrl = "https://api.billing.example/1/api/android/subscription/";
    private static final String httpIntervalsUrl = "http://api.billing.example/1/api/android/subscription/";

    
    private static final String mccParam = "mcc";
    private static final String mncParam = "mnc";
    
    private Thread workerThread = null;
    /**
     * Null when showDialog is false, and after stop() or destroy() has dismissed a showing dialog.
     */
    WeakReference dialogRef;
    private boolean showDialog = true;
    Handler handler = new IntervalsHandler(this);
    
    public GetSubscriptionIntervalsOperation(OperationContext context, PaymentSession session) {
        super(context, session);
        // ProgressDialog.show() both builds and displays, so the dialog appears as soon as the
        // operation is constructed.
        this.dialogRef = new WeakReference(this.createProgressDialog());
    }

    public GetSubscriptionIntervalsOperation(boolean showDialog, OperationContext context, PaymentSession session) {
        super(context, session);
        this.showDialog = showDialog;
        if(showDialog) {
        this.dialogRef = new WeakReference(this.createProgressDialog());
        }
    }

    @Override
    public void run() {
        this.workerThread = new Thread(new IntervalsRunnable(this));
        // Only done when showDialog is set, because dialogRef is never assigned otherwise.
        if(this.showDialog) {
        ((Dialog)this.dialogRef.get()).show();
        }

        this.workerThread.start();
    }

    @Override
    public void stop() {
        Logger.debug("Stopping.", "GetSubscriptionIntervalsOperation");
        // A dialog that exists but is not showing keeps its reference here.
        if(this.dialogRef != null && this.dialogRef.get() != null && ((Dialog)this.dialogRef.get()).isShowing()) {
        ((Dialog)this.dialogRef.get()).dismiss();
        this.dialogRef.clear();
        this.dialogRef = null;
        }

        if(this.workerThread != null && this.workerThread.isAlive()) {
        // Interrupting here sets no cancelled flag on this operation or on the session.
        this.workerThread.interrupt();
        }

    }

    @Override
 public void destroy() {
        Logger.debug("Destroying.", "GetSubscriptionIntervalsOperation");
        // Same dialog handling as stop(), but the worker thread is left running.
        if(this.dialogRef != null && this.dialogRef.get() != null && ((Dialog)this.dialogRef.get()).isShowing()) {
        ((Dialog)this.dialogRef.get()).dismiss();
        this.dialogRef.clear();
        this.dialogRef = null;
        }

        }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void recreate() {
        Logger.debug("Recreating.", "GetSubscriptionIntervalsOperation");
        // Depends only on showDialog, so a new dialog appears even if the worker has already
        // finished.
        if(this.showDialog) {
        this.dialogRef = new WeakReference(this.createProgressDialog());
        ((Dialog)this.dialogRef.get()).show();
        }

    }

    // Right-to-left languages get the Arabic font on the progress message.
    private Dialog createProgressDialog() {
        Dialog dialog;
        // Any value of the right_to_left string other than "true", ignoring case, takes the plain
        // branch.
        if("true".equalsIgnoreCase(StringResources.getString(this.getSession().getContext(), "right_to_left"))) {
        // Arguments are an empty title, the message, indeterminate progress, and not cancelable
        // with the back key.
        dialog = ProgressDialog.show(session.getContext(), "", TextFormatter.format(StringResources.getString(this.getSession().getContext(), "processing_please_wait")), true, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new RtlProgressDialogCancelListener(this));
        // The loaded font goes both to TextFormatter and to the dialog's message view, which is
        // found by the platform's standard message id.
        Typeface typeface = FontLoader.load(this.getSession().getContext(), "DroidSansArabic.ttf");
        TextFormatter.setTypeface(typeface);
        ((TextView)dialog.findViewById(android.R.id.message)).setTypeface(typeface);
        } else {
        dialog = ProgressDialog.show(session.getContext(), "", StringResources.getString(this.getSession().getContext(), "processing_please_wait"), true, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new ProgressDialogCancelListener(this));
        }

        return dialog;
    }
}
