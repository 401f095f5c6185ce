/*
 * Sends the payment SMS, optionally after a confirmation dialog. run checks the SEND_SMS
 * permission and adjusts dialogEnabled from the device's MCC and MNC. It then either hands the
 * message to the system messaging app (MCC 286), calls sendSms directly, or shows the dialog built
 * by createConfirmDialog. ConfirmListener, DeclineListener and SmsConfirmCancelListener close that
 * dialog and either call sendSms or report a cancel. sendSms takes the number and text from the
 * session and passes them to SmsSender with the SmsResultReceiver built around handler.
 */
package c.mpayments.android.operation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.model.status.PaymentInstruction;
import c.mpayments.android.model.status.Product;
import c.mpayments.android.sms.SmsResultReceiver;
import c.mpayments.android.sms.SmsSender;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

/**
 * Operation for sending SMS.
 */
public class SmsSendOperation extends Operation {
	
	/**
	 * Checked at run time through GeneralUtils.hasPermission; without it, run logs the problem and
	 * reports onFailure instead of sending.
	 */
	static final private String SEND_SMS_PERMISSION = "android.permission.SEND_SMS";
	
	
	/**
	 * Built in the constructor around handler and passed to the SmsSender that each sendSms call
	 * creates; unregisterSmsReceiver removes it.
	 */
	private SmsResultReceiver smsReceiver = null;
	
	
	private WeakReference<WaitDialog> dialogRef = null;
	
	/**
	 * number and text hold the values used by the most recent sendSms call.
	 */
	String number;
	String text;
	
	/**
	 * Set when run shows the confirmation dialog, and cleared by each of that dialog's three
	 * listeners.
	 */
	boolean dialogShowing = false;

	
	/**
	 * As run reads it, true sends at once and false shows the confirmation dialog first; run can
	 * override the constructor's value by MCC.
	 */
	private boolean dialogEnabled = true;
	
	
	/**
	 * Field initializers run after the super constructor, so getSession() already returns the
	 * session here; every createConfirmDialog call reuses this same view.
	 */
	private TextView messageView = new TextView(getSession().getContext());
	
	
	/**
	 * Created by the field initializer, so it is bound to the looper of the thread that constructs
	 * the operation.
	 */
	Handler handler = new SmsSendHandler(this);
	
    /**
	 * Constructor.
	 */
	public SmsSendOperation(OperationContext controller, PaymentSession session, boolean dialogEnabled) {
		super(controller, session);
		this.dialogEnabled = dialogEnabled;
		// handler is already set here because field initializers run before this constructor body.
		smsReceiver = new SmsResultReceiver(handler);
	}
	
	/** {@inheritDoc} */
	@Override
	public void run() {
		if(!GeneralUtils.hasPermission(SEND_SMS_PERMISSION, getSession().getContext())) {
			Log.e("mpayments-android", "Unable to send SMS. Please add permission '" + SEND_SMS_PERMISSION + "' to the manifest!");
			getController().onFailure();
			return;
		}
		
		
		// These rules override the constructor flag: MCC 214 with the direct flow type and no
		// earlier attempts forces dialogEnabled to true, and MCC 231 with MNC 06 forces it to
		// false; any other device keeps the constructor value.
		if("214".equalsIgnoreCase(DeviceInfo.getMcc()) &&
		   Constants.FLOW_TYPE_DIRECT.equalsIgnoreCase(getSession().getStatusResponse().getFlowType()) &&
		   getSession().getAttempts() == 0) {
			dialogEnabled = true;
		} else if("231".equalsIgnoreCase(DeviceInfo.getMcc()) &&
				  "06".equalsIgnoreCase(DeviceInfo.getMnc())) {
			dialogEnabled = false;
		}

		
		// For MCC 286 this code does not send the SMS: an ACTION_VIEW intent opens the messaging
		// app prefilled with the instruction's number and text, and success is reported at once
		// without waiting for the user to send.
		if("286".equalsIgnoreCase(DeviceInfo.getMcc())) {
			
			
			final PaymentInstruction statusResponse = getSession().getStatusResponse();
			String destination = statusResponse.getNumber();
			String msg = statusResponse.getText();
	
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);  
	
			smsIntent.putExtra("sms_body", msg);  
			smsIntent.putExtra("address", destination);
			smsIntent.setType("vnd.android-dir/mms-sms");  
	
			getSession().getContext().startActivity(smsIntent);
			
			Logger.debug( "Sending sms via external application" , "SmsSendOperation");
			getController().onSuccess();
			return;
		}
		
        if(dialogEnabled) {
			sendSms();
		} else {
			WaitDialog dialog = createConfirmDialog();
			dialogRef = new WeakReference<>(dialog);
			dialog.show();
			dialogShowing = true;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void stop() {
	}
	
	
	/**
	 * Logs the error text and reports onFailure to the controller.
	 */
	void reportSendError(String error) {
	    // called if an error occurred during the sending of an SMS
		Logger.log("SmsSendOperation: SmsManager returned error when sending SMS message:" + error);
		getController().onFailure();
	}

	
	/** {@inheritDoc} */
	@Override
	public void destroy() {
		// The confirmation dialog goes with the activity.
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
	}
	
	
	private WaitDialog createConfirmDialog() {
			
		final Context context = getSession().getContext();
		final int messageViewId = 1;
		final int logoId = 4;
			
		RelativeLayout parent = new RelativeLayout(context);
		parent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		parent.setPadding(0, GeneralUtils.dpToPx(context, 1), 0, GeneralUtils.dpToPx(context, 1));
		
		ImageView imageView = new ImageView(context);
		// The drawable name is "logo_" plus the MCC, for example "logo_231"; if the lookup throws,
		// the logo is marked as missing, and the image view is still added but gets no layout
		// rules or id.
		boolean isLogoFound = true;
		try
		{
			imageView.setImageDrawable(StringResources.getDrawable(context, "logo_" + DeviceInfo.getMcc()));
		}catch (Exception e) {
			Logger.log("There is no logo image for mcc=" + DeviceInfo.getMcc() +"");
			isLogoFound = false;
		}
		if(isLogoFound) {
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			imageLayoutParams. addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			imageLayoutParams.setMargins(0, GeneralUtils.dpToPx(context, 10),0,0);
			imageView.setLayoutParams(imageLayoutParams);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setId(logoId);
			imageView.setImageDrawable(StringResources.getDrawable(context, "logo_" + DeviceInfo.getMcc()));
		}
		RelativeLayout.LayoutParams messageLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the message under the logo through logoId.
		messageLayout.addRule(RelativeLayout.BELOW, logoId);
		messageLayout.addRule(RelativeLayout.ALIGN_LEFT);
		
		messageView.setLayoutParams(messageLayout);
		messageView.setId(messageViewId);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		messageView.setTextColor(Color.BLACK);
		messageView.setShadowLayer(1, 0, 1, Color.WHITE);
		
		// The format string takes four arguments in this order: price and currency from the
		// package offer, then the text and number from the status response.
		messageView.setText(
			String.format(StringResources.getString(getSession().getContext(), "purchase_confirmation_message"), 
						  getSession().getPackageOffer().getPrice(), 
						  getSession().getPackageOffer().getCurrency(),
						  getSession().getStatusResponse().getText(),
						  getSession().getStatusResponse().getNumber())
		);
		
		parent.addView(imageView);
		parent.addView(messageView);
		
		final WaitDialog dialog = new WaitDialog(getSession().getContext());
		
		dialog.setTitle(StringResources.getString(getSession().getContext(), "purchase_confirmation_title"));

		dialog.setCustomView(parent);
		
		String confirmLabelKey = "yes";
		String declineLabelKey = "no";
		
		// For MCC 231 the buttons use the send and don't-send labels instead of yes and no.
		if ("231".equalsIgnoreCase(DeviceInfo.getMcc())){
			
			confirmLabelKey = "purchase_confirmation_send";
			declineLabelKey = "purchase_confirmation_dont_send";
		}
			
		// Left confirms through ConfirmListener and right declines through DeclineListener, and a
		// cancel goes to SmsConfirmCancelListener; all three clear dialogShowing and dismiss the
		// dialog.
		dialog.setLeftButton(StringResources.getString(getSession().getContext(), confirmLabelKey), new ConfirmListener(this, dialog));
		
		dialog.setRightButton(StringResources.getString(getSession().getContext(), declineLabelKey), new DeclineListener(this, dialog));
		
		dialog.setOnCancelListener(new SmsConfirmCancelListener(this, dialog));

		return dialog;
	}
	
	final void sendSms() {

		// Called from run or from ConfirmListener. When the session reports a received SMS, the
		// number and text come from the package offer, with a timestamp, the API key and, if
		// present, the client id appended; otherwise they come unchanged from the status
		// instruction.
		SmsSender smsSender = new SmsSender(session.getContext(), this.smsReceiver);
		
		if(getSession().isSmsReceived()) {
			Product pack = getSession().getPackageOffer();
			
			number = pack.getSmsNumber();
			text = pack.getSmsText();

			// Seconds since the epoch, saved as the session's last message; with text "PAY",
			// timestamp T and key K the SMS reads "PAY T K", or "PAY T K C" with client id C.
			Long timestamp = System.currentTimeMillis() / 1000L;
			getSession().setLastMessage(timestamp.toString());
			
			if(getSession().getRequest().getClientId() == null)
				text = text + " " + timestamp.toString() + " " + getSession().getRequest().getApiKey();
			else 
				text = text + " " + timestamp.toString() + " " + getSession().getRequest().getApiKey() + " " + getSession().getRequest().getClientId();
			
		} else {
			PaymentInstruction instruction = getSession().getStatusResponse();
			number = instruction.getNumber();
			text = instruction.getText();
		}
		
		Logger.debug( "Sending SMS to the number: '" + number + "'", "SmsSendOperation");
		
		smsSender.send(number, text);
	}
	
	/**
	 * Unregisters smsReceiver from the application context; Android throws
	 * IllegalArgumentException if it is not registered there.
	 */
	final void unregisterSmsReceiver() {
		session.getContext().getApplicationContext().unregisterReceiver(this.smsReceiver);
	}
}
