package c.mpayments.android.operation;

import android.content.IntentFilter;
import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.sms.SmsReceiver;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * The operation that initiates waiting for SMS. 
 */
public class WaitSmsOperation extends Operation {
	/** Wait SMS timeout in milliseconds. */
	private static final long WAIT_TIMEOUT_MS = 60000L;
	
	/** Log TAG. */
	private static final String TAG = "WaitSmsOperation";
	
	/** Sms receiver. */
	private SmsReceiver smsReceiver = null;
	/** Sms receiver registration flag. */
	private boolean registered = false;

	/** Reference to the wait dialog. */
	WeakReference<WaitDialog> dialogRef = null;
	/** Wait dialog shown flag */
	boolean waitDialogShown = false;
	/** Timer */
	private Timer timer = null;

	/** Handler for processing signals. */
	Handler handler = new SmsHandler(this);

	/**
	 * Operation constructor.
	 * @param number sender number.
	 * @param controller action listener
	 * @param session response session.
	 */
	public WaitSmsOperation(OperationContext controller, PaymentSession session, String number) {
		super(controller, session);
		smsReceiver = new SmsReceiver(this.handler);
		smsReceiver.setSenderNumber(number);
	}

	
	@Override
	public void run() {
		Logger.debug( "Started. Waiting for SMS from " + smsReceiver.getSenderNumber() + " number ..." , TAG);

		IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Registered at the highest priority so this receiver gets the broadcast before
		// lower-priority receivers.
		smsFilter.setPriority(java.lang.Integer.MAX_VALUE);
		
		// Registered on the application context, so it outlives activity recreation. cleanup() has
		// to unregister it on the same context.
		session.getContext().getApplicationContext().registerReceiver(smsReceiver, smsFilter);
		
		Logger.debug( "SMS Receiver has been REGISTERED ..." , TAG);
		// The flag guards cleanup() against unregistering twice, which would throw.
		registered = true;
		startTimeout();
	}

	final void startTimeout() {
		// A daemon timer does not keep the process alive. Each call makes a new Timer and cancels
		// the old one, so its thread ends.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		TimeoutTask task = new TimeoutTask(this);
		timer.schedule(task, WAIT_TIMEOUT_MS);
	}
	
	@Override
	public void stop() {
		Logger.debug( "Stopping." , TAG);
		cleanup();
	}

	/** {@inheritDoc} */
	@Override
	public void destroy() {
		Logger.debug( "Destroying." , TAG);
		// Only the dialog goes with the activity: the receiver and the timer keep waiting until
		// stop().
		if(dialogRef != null && dialogRef.get() != null) {
			dialogRef.get().dismiss();
			dialogRef.clear();
			dialogRef = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void pause() {
	}

	/** {@inheritDoc} */
	@Override
	public void resume() {
	}

	/** {@inheritDoc} */
	@Override
	public void recreate() {
		if(waitDialogShown) {
			WaitDialog dialog = createWaitDialog();
			dialogRef = new WeakReference<>(dialog);
			dialog.show();
		}
	}
	
	/**
	 * Creates wait dialog for waiting SMS.
	 * @return dialog for allowing user to wait.
	 */
	final WaitDialog createWaitDialog() {
		Logger.debug( "Construction wait dialog." , TAG);
		final WaitDialog dialog = new WaitDialog(getSession().getContext());
		dialog.setLeftButton(StringResources.getString(getSession().getContext(), "wait"), new WaitButtonListener(this, dialog));
		dialog.setRightButton(StringResources.getString(getSession().getContext(), "cancel"), new WaitDialogCancelClickListener(this, dialog));
		dialog.setOnCancelListener(new WaitSmsCancelListener(this));

		dialog.setTitle(StringResources.getString(getSession().getContext(), "continue_waiting"));
		dialog.setMessage(StringResources.getString(getSession().getContext(), "purchase_wait"));
		return dialog;
	}
	
	
	/**
	 * Called by stop and cancel. It may run more than once; the flag and null checks make
	 * the repeated receiver and dialog steps do nothing.
	 */
	final void cleanup() {
		Logger.debug( "Cleanup." , TAG);
		
		if(registered) {
			session.getContext().getApplicationContext().unregisterReceiver(smsReceiver);
			registered = false;
			Logger.debug( "SMS Receiver has been UNREGISTERED ..." , TAG);
		}
		
		// The timer is dereferenced without a null check, so it must have been started by run()
		// first.
		this.timer.cancel();
		
		
		if(dialogRef != null && dialogRef.get() != null) {
			Logger.debug( "Wait dialog is shown. Dismissing it..." , TAG);
			if(dialogRef.get().isShowing()) {
				dialogRef.get().dismiss();
			}
			dialogRef.clear();
			dialogRef = null;
		}
	}
}
