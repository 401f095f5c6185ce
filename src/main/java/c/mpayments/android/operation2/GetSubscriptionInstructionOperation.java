/*
 * Runs subscription work on a background thread built from SubscribeRunnable, and builds a wait
 * dialog with wait and cancel buttons through createWaitDialog. run() starts the thread, and
 * stop() interrupts it and marks both this operation and the session cancelled. destroy() and
 * recreate() tear the dialog down and build it again across lifecycle changes. The package-private
 * fields (thread, dialog reference, shown flag, start time and handler) can be read and set by
 * other classes in this package. This class itself never assigns startTime or waitDialogShown.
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

public class GetSubscriptionInstructionOperation extends Operation {
      
       /**
        * The same subscribe endpoint, once over HTTPS and once over plain HTTP.
        */
       private static final String httpsSubscribeUrl = "https://api.billing.example/1/api/android/subscribe";
       private static final String httpSubscribeUrl = "http://api.billing.example/1/api/android/subscribe";
       static final int maxPollCount = 50;
       static final int pollIntervalMs = 2000;
       static final long timeoutMs = 10000;

       
       private static final String defaultLanguage = "EN";
       
       private static final String apiKeyParam = "apikey";
       private static final String mccParam = "mcc";
       private static final String mncParam = "mnc";
       private static final String packageParam = "package";
       private static final String languageParam = "language";
       private static final String uuidParam = "uuid";
       private static final String clientIdParam = "clientid";
       
       /**
        * Assigned by run(); stop() acts only while this thread is still alive.
        */
       Thread workerThread = null;
       /**
        * Set only by stop(), and only when it actually interrupted a live worker; read through
        * isCancelled().
        */
       private boolean cancelled = false;
       /**
        * Held weakly so the operation does not keep the dialog reachable; destroy() nulls it and
        * recreate() replaces it with a fresh dialog.
        */
       WeakReference waitDialogRef = null;

       /**
        * Records that the wait dialog was visible, so recreate() can show a fresh one; destroy()
        * clears the reference but leaves this flag set.
        */
       boolean waitDialogShown = false;

    
       long startTime;
       
       /**
        * Created when the operation is constructed and given this operation.
        */
       Handler handler = new SubscribeHandler(this); 

       public GetSubscriptionInstructionOperation(OperationContext context, PaymentSession session) {
	       super(context, session);
       }

       @Override
       public void run() {
	       // Each call builds a new thread and overwrites the previous reference, so stop() can
	       // only interrupt the latest one.
	       this.workerThread = new Thread(new SubscribeRunnable(this));
	       this.workerThread.start();
       }

       @Override
       public void stop() {
	       Logger.debug("Stopping.", "GetSubscriptionInstructionOperation");
	       // If the worker has already finished, nothing is marked cancelled and isCancelled()
	       // keeps returning false.
	       if(this.workerThread != null && this.workerThread.isAlive()) {
		       this.workerThread.interrupt();
		       this.cancelled = true;
		       this.getSession().setCancelled(true);
	       }

       }

       @Override
       public void destroy() {
	       Logger.debug("Destroying.", "GetSubscriptionInstructionOperation");
	       if(this.waitDialogRef != null && this.waitDialogRef.get() != null) {
		       Logger.debug("Wait dialog is shown. Dismissing it...");
		       if(((WaitDialog)this.waitDialogRef.get()).isShowing()) {
			       ((WaitDialog)this.waitDialogRef.get()).dismiss();
		       }

		       // Runs whether or not the dialog was showing, so a dialog that exists but is hidden
		       // is also forgotten.
		       this.waitDialogRef.clear();
		       this.waitDialogRef = null;
	       }

       }

       @Override
       public void resume() {
       }

       @Override
       public void pause() {
       }

       // Shows the wait dialog again if it was visible before.
       @Override
       public void recreate() {
	       Logger.debug("Recreating.", "GetSubscriptionInstructionOperation");
	       if(this.waitDialogShown) {
		       Logger.debug("Wait dialog was shown. Recreating...", "GetSubscriptionInstructionOperation");
		       WaitDialog dialog = this.createWaitDialog();
		       this.waitDialogRef = new WeakReference(dialog);
		       dialog.show();
	       }

       }

       public boolean isCancelled() {
	       return this.cancelled;
       }

       final WaitDialog createWaitDialog() {
	       Logger.debug("Construction wait dialog.", "GetSubscriptionInstructionOperation");
	       // The left button is "wait" and the right is "cancel", and both listeners receive this
	       // operation and the dialog. The title and message are looked up by key in the session's
	       // context.
	       WaitDialog dialog;
	       (dialog = new WaitDialog(this.getSession().getContext())).setLeftButton(StringResources.getString(this.getSession().getContext(), "wait"), new SubscribeWaitButtonListener(this, dialog));
	       dialog.setRightButton(StringResources.getString(this.getSession().getContext(), "cancel"), new SubscribeCancelButtonListener(this, dialog));
	       dialog.setTitle(StringResources.getString(this.getSession().getContext(), "continue_waiting"));
	       dialog.setMessage(StringResources.getString(this.getSession().getContext(), "purchase_wait"));
	       return dialog;
       }
}
