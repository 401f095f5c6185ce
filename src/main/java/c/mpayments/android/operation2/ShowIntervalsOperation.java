/*
 * Builds and shows the subscription confirmation dialog: one interval's price and currency, how
 * often it charges, and Pay, Cancel and optional Info buttons. The interval shown is the
 * session's, or else the last in the list, and it is written back to the session while the dialog
 * is built. With several intervals a dropdown row is added whose click listener gets the text
 * views. The layout is mirrored for right-to-left languages, by hand before Honeycomb. destroy()
 * dismisses all three held dialogs, and recreate() rebuilds the main one.
 */
package c.mpayments.android.operation2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.mpayments.android.SubscriptionManager;
import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.model.status.SubscriptionInterval;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.FontLoader;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.TextFormatter;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class ShowIntervalsOperation extends Operation {
    /**
     * Starts at -1 and is not changed in this class; read through getSelectedIndex().
     */
    int selectedIndex = -1;

    /**
     * Set by run() and recreate() and never reset here, so after destroy() nulls dialogRef,
     * recreate() rebuilds the dialog.
     */
    boolean dialogShown = false;

    private WeakReference dialogRef = null;

    /**
     * Not assigned in this class; destroy() dismisses and clears whatever dialog this or
     * intervalListDialogRef holds.
     */
    WeakReference infoDialogRef = null;
    WeakReference intervalListDialogRef = null; 
    /**
     * Always two decimals, for example 1.5 becomes "1.50" and 2 becomes "2.00"; digit symbols
     * follow the default locale.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    
    /**
     * Loaded only on the pre-Honeycomb right-to-left path and stays null otherwise; the dropdown
     * reads it under the same condition.
     */
    private Typeface typeface;
    int sdkVersion;
    boolean rightToLeft = false;
 
       public ShowIntervalsOperation(OperationContext context, PaymentSession session) {
	       super(context, session);
       }

       @Override
       public void run() {
	       // With an empty interval list nothing is shown, and dialogShown stays false, so
	       // resume() and recreate() do nothing either.
	       if(this.getSession().getSubscriptionInfo().getIntervals().size() > 0) {
		       Dialog dialog = this.createSubscriptionDialog();
		       this.dialogRef = new WeakReference(dialog);
		       this.dialogShown = true;
		       dialog.show();
	       }

       }

       @Override
       public void stop() {
       }

       private Dialog createSubscriptionDialog() {
	        Context context = this.getSession().getContext();
	        RelativeLayout layout = new RelativeLayout(context);
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        layout.setLayoutParams(layoutParams);
	        layout.setPadding(0, GeneralUtils.dpToPx(context, 1.0F), 0, GeneralUtils.dpToPx(context, 1.0F));
	        ImageView imageView = new ImageView(context); 
	        // Both flags are recomputed on every build, so recreate() picks up the current values.
	        rightToLeft = "true".equalsIgnoreCase(StringResources.getString(context, "right_to_left"));
	        sdkVersion = Build.VERSION.SDK_INT;
		       RelativeLayout.LayoutParams imageParams;
			SubscriptionInterval interval;
			// Example: with three intervals and none in the session yet, the one at index 2 is
			// shown.
			if(this.getSession().getInterval() != null) {
					interval = this.getSession().getInterval();
				} else {
					interval = this.getSession().getSubscriptionInfo().getIntervals().get(this.getSession().getSubscriptionInfo().getIntervals().size() - 1);
				}
		       TextView questionView;
		       TextView chargingInfoView;
		       // Old platforms lack right-to-left layout support, so it is laid out by hand.
		       if(this.sdkVersion < Build.VERSION_CODES.HONEYCOMB && this.rightToLeft) {
			       this.typeface = FontLoader.load(context, "DroidSansArabic.ttf");
			       TextFormatter.setTypeface(this.typeface);
			       (imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			       imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			       // The 10dp margins go on the top and right, next to the right-aligned logo.
			       imageParams.setMargins(0, GeneralUtils.dpToPx(context, 10.0F), GeneralUtils.dpToPx(context, 10.0F), 0);
			       imageView.setLayoutParams(imageParams);
			       // The view ids (4 logo, 1 question, 3 charging info, 2 dropdown) are what the
			       // relative rules point to, so changing an id means changing every rule that
			       // names it.
			       imageView.setId(4);
			       imageView.setImageDrawable(StringResources.getDrawable(context, "centili"));
			       questionView = new TextView(context);
			       RelativeLayout.LayoutParams questionParams;
			       (questionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.ALIGN_TOP, 4);
			       // LEFT_OF the logo together with ALIGN_PARENT_LEFT stretches the question
			       // between the left edge and the logo.
			       questionParams.addRule(RelativeLayout.LEFT_OF, 4);
			       questionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			       questionView.setLayoutParams(questionParams);
			       questionView.setTypeface(this.typeface);
			       questionView.setGravity(Gravity.RIGHT);
			       questionView.setId(1);
			       questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
			       questionView.setTextColor(Color.BLACK);
			       questionView.setShadowLayer(1.0F, 0.0F, 1.0F, Color.WHITE);
			       // The format string receives the price formatted with priceFormat, then the
			       // currency, and the result passes through TextFormatter for the right-to-left
			       // font.
			       questionView.setText(TextFormatter.format(String.format(StringResources.getString(context, "pay_question"), priceFormat.format(interval.getPrice()), this.getSession().getSubscriptionInfo().getCurrency())));
				   // Stores the chosen interval, so a fallback to the last interval becomes the
				   // session's interval from here on.
				   this.getSession().setInterval(interval);
			       chargingInfoView = new TextView(context);
			       RelativeLayout.LayoutParams chargingInfoParams;
			       (chargingInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.BELOW, 1);
			       // Right-aligned with the question and stretched to the left edge, so the two
			       // lines share one column.
			       chargingInfoParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
			       chargingInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			       chargingInfoView.setLayoutParams(chargingInfoParams);
			       chargingInfoView.setId(3);
			       chargingInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
			       chargingInfoView.setGravity(Gravity.RIGHT);
			       chargingInfoView.setTextColor(Color.BLACK);
			       chargingInfoView.setTypeface(this.typeface);
			       chargingInfoView.setShadowLayer(1.0F, 0.0F, 1.0F, Color.WHITE);
			       chargingInfoView.setText(TextFormatter.format(String.format(StringResources.getString(context, "subscription_bill_charging_info"), this.formatInterval(interval.getInterval()))));
			       layout.addView(imageView);
			       layout.addView(questionView);
			       layout.addView(chargingInfoView);
		       } else {
		    		   // Only the rules common to both directions are set here; the direction
		    		   // rules further down change these same param objects after the views have
		    		   // been added, which still counts because they are read at layout time.
		    		   imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    		   imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    		   imageParams.setMargins(0, GeneralUtils.dpToPx(context, 10.0F), GeneralUtils.dpToPx(context, 10.0F), 0);
		    		   imageView.setLayoutParams(imageParams);
		    		   imageView.setId(4);
		    		   imageView.setImageDrawable(StringResources.getDrawable(context, "centili"));
		    		   questionView = new TextView(context);
		    		   RelativeLayout.LayoutParams questionParams;
		    		   (questionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.ALIGN_TOP, 4);
		    		   questionView.setLayoutParams(questionParams);
		    		   questionView.setId(1);
		    		   questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		    		   questionView.setTextColor(Color.BLACK);
		    		   questionView.setShadowLayer(1.0F, 0.0F, 1.0F, Color.WHITE);
		    		   questionView.setText(String.format(StringResources.getString(context, "pay_question"), this.priceFormat.format(interval.getPrice()), this.getSession().getSubscriptionInfo().getCurrency()));
				   // Same write-back as the other branch, so every path leaves the shown interval
				   // in the session.
				   this.getSession().setInterval(interval);
		    		   chargingInfoView = new TextView(context);
		    		   RelativeLayout.LayoutParams chargingInfoParams;
		    		   (chargingInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.BELOW, 1);
		    		   chargingInfoParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
		    		   chargingInfoView.setLayoutParams(chargingInfoParams);
		    		   chargingInfoView.setId(3);
		    		   chargingInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		    		   chargingInfoView.setTextColor(Color.BLACK);
		    		   chargingInfoView.setShadowLayer(1.0F, 0.0F, 1.0F, Color.WHITE);
		    		   chargingInfoView.setText(String.format(StringResources.getString(context, "subscription_bill_charging_info"), this.formatInterval(interval.getInterval())));
		    		   layout.addView(imageView);
		    		   layout.addView(questionView);
		    		   layout.addView(chargingInfoView);
		    		   // On newer platforms right-to-left uses the same mirrored rules as the
		    		   // manual path, but the 10dp margins move to the left and top.
		    		   if(this.rightToLeft) {
		    			   imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				    	   imageParams.setMargins(GeneralUtils.dpToPx(context, 10.0F), GeneralUtils.dpToPx(context, 10.0F), 0, 0);
				    	   questionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				    	   chargingInfoParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
				    	   chargingInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			   questionParams.addRule(RelativeLayout.LEFT_OF, 4);
		    		   } else {
		    			   // Left to right: logo on the left, question to its right running to the
		    			   // parent's right edge.
		    			   imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			   questionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    			   // Already added above, so it is set twice.
		    			   chargingInfoParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
		    			   chargingInfoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    			   questionParams.addRule(RelativeLayout.RIGHT_OF, 4);
				       }
		     }

			// WaitDialog serves here as a general dialog whose title is the subscription title.
			WaitDialog dialog;
			(dialog = new WaitDialog(context)).setTitle(this.getSession().getSubscriptionInfo().getTitle());
			// With several intervals a dropdown lets the user pick another one.
			if(this.getSession().getSubscriptionInfo().getIntervals().size() > 1) {
				// The negative value matches "not pressed".
				int[] pressedState = new int[]{android.R.attr.state_pressed};
				int[] notPressedState = new int[]{-android.R.attr.state_pressed};
				StateListDrawable dropdownBackground;
				(dropdownBackground = new StateListDrawable()).addState(notPressedState, StringResources.getDrawable(context, "dropdown"));
				dropdownBackground.addState(pressedState, StringResources.getDrawable(context, "dropdown_pressed"));
				dropdownBackground.addState(new int[0], StringResources.getDrawable(context, "dropdown"));
				TextView dropdownView = new TextView(context);
				LinearLayout.LayoutParams dropdownParams;
				(dropdownParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)).setMargins(0, GeneralUtils.dpToPx(context, 15.0F), 0, GeneralUtils.dpToPx(context, 5.0F));
				dropdownView.setBackgroundDrawable(dropdownBackground);
				dropdownView.setLayoutParams(dropdownParams);
				dropdownView.setId(2);
				dropdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
				dropdownView.setTextColor(Color.BLACK);
				dropdownView.setGravity(Gravity.CENTER_VERTICAL);
				dropdownView.setShadowLayer(1.0F, 0.0F, 1.0F, Color.WHITE);
				// Same condition under which typeface was loaded above, so it is not null on this
				// path.
				if(this.sdkVersion < Build.VERSION_CODES.HONEYCOMB && this.rightToLeft) {
					dropdownView.setTypeface(this.typeface);
					dropdownView.setGravity(Gravity.RIGHT);
					// The dropdown text receives the interval name, then the price, then the
					// currency.
					dropdownView.setText(TextFormatter.format(String.format(StringResources.getString(context, "subscription_dropdown_item"), this.formatInterval(interval.getInterval()), this.priceFormat.format(interval.getPrice()), this.getSession().getSubscriptionInfo().getCurrency())));
				} else {
					dropdownView.setText(String.format(StringResources.getString(context, "subscription_dropdown_item"), this.formatInterval(interval.getInterval()), this.priceFormat.format(interval.getPrice()), this.getSession().getSubscriptionInfo().getCurrency()));
				}

				// The listener is handed the context and the question, dropdown and charging info
				// views.
				dropdownView.setOnClickListener(new IntervalDropdownClickListener(this, context, questionView, dropdownView, chargingInfoView));
				LinearLayout container;
				(container = new LinearLayout(context)).setOrientation(LinearLayout.VERTICAL);
				// The vertical container puts the text block above the dropdown.
				container.addView(layout);
				container.addView(dropdownView);
				dialog.setCustomView(container);
			} else {
				dialog.setCustomView(layout);
			}

			// Pay is the left button and cancel the right; each listener receives this operation
			// and the dialog.
			dialog.setLeftButton(StringResources.getString(context, "pay"), new PayButtonListener(this, dialog));
			dialog.setRightButton(StringResources.getString(context, "cancel"), new CancelButtonListener(this, dialog));
			// TextUtils.isEmpty is true for both null and "", so in either case no info button is
			// added.
			if(!TextUtils.isEmpty(SubscriptionManager.getInfo())) {
				dialog.setFullButton(StringResources.getString(context, "info"), new InfoButtonListener(this));
			}

			dialog.setOnCancelListener(new IntervalsDialogCancelListener(this));
			return dialog;
       }

       /**
        * Shows the same info text that decides whether the info button appears, with only a cancel
        * button.
        */
       final Dialog createInfoDialog() {
	       WaitDialog dialog;
	       (dialog = new WaitDialog(this.getSession().getContext())).setMessage(SubscriptionManager.getInfo());
	       dialog.setRightButton(StringResources.getString(this.getSession().getContext(), "cancel"), new InfoCancelButtonListener(this, dialog));
	       dialog.setOnCancelListener(new InfoDialogCancelListener(this));
	       return dialog;
       }

       @Override
       public void destroy() {
	       Logger.debug("Destroying.", "ShowIntervalsOperation");
	       // The three dialogs are dismissed without an isShowing() check, and each reference is
	       // then cleared and nulled.
	       if(this.infoDialogRef != null && this.infoDialogRef.get() != null) {
		       ((Dialog)this.infoDialogRef.get()).dismiss();
		       this.infoDialogRef.clear();
		       this.infoDialogRef = null;
	       }

	       if(this.dialogRef != null && this.dialogRef.get() != null) {
		       ((Dialog)this.dialogRef.get()).dismiss();
		       this.dialogRef.clear();
		       this.dialogRef = null;
	       }

	       if(this.intervalListDialogRef != null && this.intervalListDialogRef.get() != null) {
		       ((Dialog)this.intervalListDialogRef.get()).dismiss();
		       this.intervalListDialogRef.clear();
		       this.intervalListDialogRef = null;
	       }

       }

       @Override
       public void pause() {
       }

       @Override
       public void resume() {
	       Logger.debug("Resuming.", "ShowIntervalsOperation");
	       // Hiding and then showing the same dialog brings it back after a resume; it only runs
	       // when the dialog reference is still held.
	       if(this.dialogShown && this.dialogRef != null) {
		       ((Dialog)this.dialogRef.get()).hide();
		       ((Dialog)this.dialogRef.get()).show();
	       }

       }

       @Override
       public void recreate() {
	       Logger.debug("Recreating.", "ShowIntervalsOperation");
	       // Rebuilds only after destroy() has nulled dialogRef; the info and interval list
	       // dialogs are not recreated.
	       if(this.dialogRef == null && this.dialogShown) {
		       Dialog dialog = this.createSubscriptionDialog();
		       this.dialogRef = new WeakReference(dialog);
		       this.dialogShown = true;
		       dialog.show();
	       }

       }

       // Maps an interval code to its localized name; unknown codes are returned unchanged.
       String formatInterval(String interval) {
	       // Codes are compared case-sensitively with equals(), and a null code throws
	       // NullPointerException here.
	       if(interval.equals(Constants.INTERVAL_DAILY)) {
		       return StringResources.getString(this.getSession().getContext(), "subscription_daily");
	       }
	       if(interval.equals(Constants.INTERVAL_WEEKLY)) {
		       return StringResources.getString(this.getSession().getContext(), "subscription_weekly");
	       }
	       if(interval.equals(Constants.INTERVAL_MONTHLY)) {
		       return StringResources.getString(this.getSession().getContext(), "subscription_monthly");
	       }
	       if(interval.equals(Constants.INTERVAL_ANNUALLY)) {
		       return StringResources.getString(this.getSession().getContext(), "subscription_annually");
	       }
	       // For an unknown code the raw code itself is what appears in the dialog text.
	       Logger.debug("Unexisting interval: " + interval + ". Please notify support about this message.", "ShowIntervalsOperation");
	       return interval;
       }

       /**
        * Returns -1 unless something in the package has assigned selectedIndex.
        */
       public int getSelectedIndex() {
   		return this.selectedIndex;
   	}

    
      
}
