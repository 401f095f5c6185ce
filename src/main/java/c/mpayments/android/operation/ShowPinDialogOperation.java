/*
 * Asks the user for a PIN in a dialog, showing the text of received SMS messages as the
 * instruction when the session holds any. run builds and shows the dialog. NextButtonListener and
 * PinBackListener post codes 1 or 4 to handler, and PinHandler then calls the controller and
 * destroy. The dialog is held only through a weak reference, so destroy dismisses it when it is
 * still alive, and recreate builds a fresh one if run has shown one.
 */
package c.mpayments.android.operation;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

public class ShowPinDialogOperation extends Operation{

	private static final String TAG = "ShowPinDialogOperation";
	
	
	/**
	 * Weak, so this operation alone does not keep the dialog alive; each use checks get() against
	 * null.
	 */
	private WeakReference<WaitDialog> dialogRef = null;
	
	
	/**
	 * Set by run; recreate reads it to decide whether to build and show the dialog again.
	 */
	private boolean dialogShown = false;
	
	/**
	 * Constructor.
	 */
	public ShowPinDialogOperation(OperationContext controller, PaymentSession session) {
		super(controller, session);
	}
	
	/**
	 * Handler for processing messages.
	 */
	Handler handler = new PinHandler(this);
	
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void run() {
		
		Logger.debug("Running ..." , TAG); 
		
		WaitDialog dialog = createPinDialog();
		dialogRef = new WeakReference<>(dialog);
		dialog.show();
		
		dialogShown = true;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
		Logger.debug( "Stopping." , TAG); 
		
	}

	
	/** {@inheritDoc} */
	@Override
	public void destroy() {
		Logger.debug( "Destroying." , TAG);
		
		
		// Both checks are needed: the reference is null before run and after a destroy, and get()
		// returns null once the dialog has been collected.
		if(null != dialogRef && null != dialogRef.get()) {
			if(dialogRef.get().isShowing()) {
				dialogRef.get().dismiss();
			}
			// Clearing and nulling the reference makes a second destroy do nothing.
			dialogRef.clear();
			dialogRef = null;
		}
	}
   
	/** {@inheritDoc} */
	@Override
	public void pause() {}

	
	/** {@inheritDoc} */
	@Override
	public void resume() {}

	
	/** {@inheritDoc} */
	@Override
	public void recreate() {
		Logger.debug( "Recreating." , TAG);
		
		
		// A new dialog is built from the session's current context rather than reusing the old
		// instance.
		if(dialogShown) {
			WaitDialog dialog = createPinDialog();
			dialogRef = new WeakReference<>(dialog);
			dialog.show();
		}
	}
	
	
	private WaitDialog createPinDialog() {
		final Context context = getSession().getContext();
		
		final RelativeLayout.LayoutParams instructionLayout = 
			new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// The id lets the input's BELOW rule place the field under the instruction text.
		final int instructionTextId = 1;
		
		RelativeLayout parent = new RelativeLayout(context);
		parent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		parent.setPadding(0, GeneralUtils.dpToPx(context, 1), 0, GeneralUtils.dpToPx(context, 1));
		
		TextView instructionText = new TextView(context);
		instructionLayout.setMargins(0, GeneralUtils.dpToPx(context, 10), 0, 0);
		instructionText.setLayoutParams(instructionLayout);
		instructionText.setId(instructionTextId);
		instructionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		instructionText.setTextColor(Color.BLACK);
		instructionText.setShadowLayer(1, 0, 1, Color.WHITE);
		
		instructionText.setText(String.format( StringResources.getString(context, "enter_pin")));
		
		EditText input = new EditText(context);
		final RelativeLayout.LayoutParams inputLayout = 
			new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		inputLayout.addRule(RelativeLayout.BELOW, instructionTextId);
		inputLayout.setMargins(0, GeneralUtils.dpToPx(context, 10), 0, 0);
		input.setLayoutParams(inputLayout);
		input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		
		input.setBackgroundDrawable(StringResources.getDrawable(context, "dialog_input"));
		// The numeric input type brings up a number keyboard for the PIN.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint(Html.fromHtml(String.format(StringResources.getString(context, "enter_pin"))));
		input.setHintTextColor(Color.parseColor("#bababa"));
		

		// Show the text of the received SMS instead of the default instruction.
		if(session.getSmsMessages() != null){
			
			SmsMessage[] smsMessages = session.getSmsMessages();
			
			
			// Parts are joined in array order with no separator, so parts "ab" and "cd" give
			// "abcd"; an empty array leaves the instruction empty.
			String messageBody = "";
			for (int i = 0; i < smsMessages.length; i++) {
				messageBody +=smsMessages[i].getMessageBody().toString();
			}
			instructionText.setText(messageBody);
		}
		
		final WaitDialog dialog = new WaitDialog(context);
		
		dialog.setTitle(StringResources.getString(context, "enter_pin_title"));

		parent.addView(instructionText);
		parent.addView(input);
		
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.addView(parent);
		
		dialog.setCustomView(container);
		
		// Only a left 'next' button is set, so the dialog's only other exit is its cancel
		// listener.
		dialog.setLeftButton(String.format(StringResources.getString(context, "next")), new NextButtonListener(this, input, context, dialog));
		
		// Back or outside cancel goes to PinBackListener, which reports a cancel.
		dialog.setOnCancelListener(new PinBackListener(this));
		
		return dialog;
	}
}
