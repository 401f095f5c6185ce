/*
 * Runs unsubscribe work on a background thread built from UnsubscribeRunnable, with a wait/cancel
 * dialog built through createWaitDialog. run() starts the worker. stop() interrupts it only while
 * it is alive and then flags this operation and the session as cancelled. destroy() dismisses the
 * dialog and drops its weak reference, and recreate() shows a new dialog when waitDialogShown is
 * set. The package-private fields are open to other classes in this package, and this class never
 * assigns startTime or waitDialogShown itself.
 */
package c.mpayments.android.operation2;

import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

public class GetUnsubscribeInstructionOperation extends Operation {   
       /**
        * The same unsubscribe endpoint, once over HTTPS and once over plain HTTP.
        */
       private static final String httpsUnsubscribeUrl = "https://api.billing.example/1/api/android/unsubscribe";
       private static final String httpUnsubscribeUrl = "http://api.billing.example/1/api/android/unsubscribe";
       static final int maxPollCount = 50;
       static final int pollIntervalMs = 2000;
       static final long timeoutMs = 10000;

       
       private static final String defaultLanguage = "EN";
       
       private static final String apiKeyParam = "apikey";
       private static final String mccParam = "mcc";
       private static final String mncParam = "mnc";
       private static final String uuidParam = "uuid";
       private static final String languageParam = "language";
       private static final String clientIdParam = "clientid";
       private static final String packageParam = "package";
       
       /**
        * Replaced on each run(); stop() checks that it is alive before interrupting it.
        */
       Thread workerThread = null;
       /**
        * Becomes true only when stop() found a live worker.
        */
       private boolean cancelled = false;
       WeakReference waitDialogRef = null;

       /**
        * Tells recreate() to show a fresh wait dialog; destroy() clears the dialog reference but
        * leaves this flag unchanged.
        */
       boolean waitDialogShown = false;

    
       long startTime;
       
       Handler handler = new UnsubscribeHandler(this); 

    public GetUnsubscribeInstructionOperation(OperationContext context, PaymentSession session) {
	       super(context, session);
       }

       @Override
       public void run() {
	       // Calling run() twice leaves the first thread unreachable from this field.
	       this.workerThread = new Thread(new UnsubscribeRunnable(this));
	       this.workerThread.start();
       }

       @Override
       public void stop() {
	       Logger.debug("Stopping.", "GetUnsubscribeInstructionOperation");
	       // A finished worker means no cancel flags are set on this operation or on the session.
	       if(this.workerThread != null && this.workerThread.isAlive()) {
		       this.workerThread.interrupt();
		       this.cancelled = true;
		       this.getSession().setCancelled(true);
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
	       Logger.debug("Recreating.", "GetUnsubscribeInstructionOperation");
	       // The old dialog is not reused; a new one is built and its weak reference stored in its
	       // place.
	       if(this.waitDialogShown) {
		       Logger.debug("Wait dialog was shown. Recreating...", "GetUnsubscribeInstructionOperation");
		       WaitDialog dialog = this.createWaitDialog();
		       this.waitDialogRef = new WeakReference(dialog);
		       dialog.show();
	       }

       }

       @Override
       public void destroy() {
	       Logger.debug("Destroying.", "GetUnsubscribeInstructionOperation");
	       if(this.waitDialogRef != null && this.waitDialogRef.get() != null) {
		       Logger.debug("Wait dialog is shown. Dismissing it...");
		       if(((WaitDialog)this.waitDialogRef.get()).isShowing()) {
			       ((WaitDialog)this.waitDialogRef.get()).dismiss();
		       }

		       // Cleared even if the dialog was not showing, so later calls see no dialog.
		       this.waitDialogRef.clear();
		       this.waitDialogRef = null;
	       }

       }

       public boolean isCancelled() {
	       return this.cancelled;
       }

       final WaitDialog createWaitDialog() {
	       Logger.debug("Construction wait dialog.", "GetUnsubscribeInstructionOperation");
	       // Left button "wait", right button "cancel". Each listener gets this operation and the
	       // dialog, and the title and message are the same string keys used for the subscribe
	       // flow.
	       WaitDialog dialog;
	       (dialog = new WaitDialog(this.getSession().getContext())).setLeftButton(StringResources.getString(this.getSession().getContext(), "wait"), new UnsubscribeWaitButtonListener(this, dialog));
	       dialog.setRightButton(StringResources.getString(this.getSession().getContext(), "cancel"), new UnsubscribeCancelButtonListener(this, dialog));
	       dialog.setTitle(StringResources.getString(this.getSession().getContext(), "continue_waiting"));
	       dialog.setMessage(StringResources.getString(this.getSession().getContext(), "purchase_wait"));
	       return dialog;
       }
    
}
