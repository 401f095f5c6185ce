/*
 * Asks the user to type a phone number in a wait dialog built in code. The dialog holds a header,
 * an optional example prompt based on the device country, and a phone-type input, plus a 'next'
 * button and a Back listener. Those listeners post message codes to the PhoneNumberHandler made in
 * the constructor, which reports to the controller and destroys the operation. The shown flag set
 * in run decides whether recreate rebuilds the dialog, and the dialog is held only weakly.
 */
package c.mpayments.android.operation;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.CountryCodes;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.lang.ref.WeakReference;

/**
 * Operation for asking the user to enter a phone number manually.
 */
public class ShowGetPhoneNumberOperation extends Operation {
	/**
	 * Package-visible so the listeners can post codes 1 and 4 to it. Because it is created in the
	 * constructor, it is bound to the looper of the constructing thread.
	 */
	Handler handler = null;

	private WeakReference<WaitDialog> dialogRef = null;
	/**
	 * Set by run; recreate rebuilds the dialog only once this flag is true.
	 */
	private boolean		  shown		= false;

	private static final String TAG = "ShowGetPhoneNumberOperation";

	public ShowGetPhoneNumberOperation(final OperationContext context, final PaymentSession session) {
		super(context, session);
		handler = new PhoneNumberHandler(this);
	}

	@Override
	public void run() {
		Logger.debug("Running ...", TAG);

		WaitDialog dialog = createDialog();
		dialogRef = new WeakReference<>(dialog);
		dialog.show();
		shown = true;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", "ShowConfirmationDialogOperation");
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "ShowConfirmationDialogOperation");
		if (this.dialogRef != null && this.dialogRef.get() != null) {
			if (this.dialogRef.get().isShowing()) {
				this.dialogRef.get().dismiss();
			}
			// The reference is dropped whether or not the dialog was still showing, so a second
			// destroy does nothing.
			this.dialogRef.clear();
			this.dialogRef = null;
		}
	}

	@Override
	public void recreate() {
		Logger.debug("Recreating.", "ShowConfirmationDialogOperation");
		if (shown) {
			WaitDialog dialog = createDialog();
			dialogRef = new WeakReference<>(dialog);
			dialog.show();
		}
	}

	private WaitDialog createDialog() {
		Context context = this.getSession().getContext();
		android.widget.RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
																								  LayoutParams.WRAP_CONTENT,
																								  LayoutParams.WRAP_CONTENT);
		android.widget.RelativeLayout.LayoutParams promptParams = new RelativeLayout.LayoutParams(
																								   LayoutParams.WRAP_CONTENT,
																								   LayoutParams.WRAP_CONTENT);

		RelativeLayout dialogContainer = new RelativeLayout(context);
		dialogContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		dialogContainer.setPadding(0, GeneralUtils.dpToPx(context, 1.0f), 0, GeneralUtils.dpToPx(context, 1.0f));

		TextView header = new TextView(context);
		headerParams.setMargins(0, GeneralUtils.dpToPx(context, 10.0f), 0, 0);
		header.setLayoutParams(headerParams);

		// Id 1 is the anchor that the input and the prompt are placed BELOW. Ids 1 and 2 only need
		// to be distinct within this container.
		header.setId(1);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		header.setTextColor(Color.BLACK);
		header.setShadowLayer(1.0f, 0.0f, 1.0f, Color.WHITE);
		header.setText(String.format(StringResources.getString(context, "enter_phone_number")));

		EditText phoneInput = new EditText(context);
		android.widget.RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(
																								 LayoutParams.FILL_PARENT,
																								 LayoutParams.WRAP_CONTENT);
		// The input starts out under the header. When a prompt is added, this BELOW rule is
		// overwritten with id 2, which moves the input under the prompt.
		inputParams.addRule(RelativeLayout.BELOW, 1);
		inputParams.setMargins(0, GeneralUtils.dpToPx(context, 10.0f), 0, 0);
		phoneInput.setLayoutParams(inputParams);
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
		phoneInput.setBackgroundDrawable(StringResources.getDrawable(context, "dialog_input"));
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

		// The device country code is parsed as an integer to look up the dialling prefix. A null
		// prefix means neither the example hint nor the prompt is shown.
		String mcc = DeviceInfo.getCountryCode();
		String countryPrefix = CountryCodes.getPhonePrefix(Integer.parseInt(mcc));

		dialogContainer.addView(header);

		if(countryPrefix != null) {
			// Both example strings are format templates that take the prefix. The hint is parsed
			// as HTML, so its resource may carry markup.
			phoneInput.setHint(Html.fromHtml(String.format(StringResources.getString(context, "enter_phone_number_example"), countryPrefix)));
			phoneInput.setHintTextColor(Color.parseColor("#bababa"));

			TextView prompt = new TextView(context);
			promptParams.addRule(RelativeLayout.BELOW, 1);
			prompt.setLayoutParams(promptParams);
			prompt.setId(2);
			prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			prompt.setTextColor(Color.BLACK);
			prompt.setShadowLayer(1.0f, 0.0f, 1.0f, Color.WHITE);
			prompt.setText(String.format(StringResources.getString(context, "enter_phone_number_example_1"), countryPrefix));
			inputParams.addRule(RelativeLayout.BELOW, 2);
			dialogContainer.addView(prompt);
		}
		WaitDialog dialog = new WaitDialog(context);
		// The input is added after the optional prompt, and its BELOW rule already points at the
		// right anchor.
		dialogContainer.addView(phoneInput);

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.addView(dialogContainer);
		dialog.setCustomView(container);

		// The listener gets this same EditText to read on click and the dialog to dismiss after a
		// valid entry.
		dialog.setLeftButton(String.format(StringResources.getString(context, "next")),
								 new PhoneNumberNextListener(this, phoneInput, context, dialog));
		dialog.setOnCancelListener(new PhoneNumberBackListener(this));

		return dialog;
	}
}
