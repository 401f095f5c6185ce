/*
 * Shows a payment dialog in which the user picks one wallet or mobile package. run() checks that
 * the session's service info has at least one package, then buildDialog() assembles a WaitDialog
 * with optional wallet/mobile tabs, a logo, a price question, a charging note, and, for any list
 * holding more than one package, a selector that opens a ListDialog from buildWalletDropdown() or
 * buildMobileDropdown(). Package-private fields (text views, selected packages, dialog references,
 * flags) are the state shared with the separate listener classes, which rewrite them when the user
 * picks an item. destroy() dismisses live dialogs, and recreate() rebuilds the views and dialog on
 * the session's current context. A right-to-left layout and, below Honeycomb, a bundled font with
 * TextFormatter handle right-to-left text.
 */
package c.mpayments.android.operations;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.dialog.ListDialog;
import c.mpayments.android.dialog.WaitDialog;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.FontLoader;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.TextFormatter;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Operation that shows the offered wallet and mobile packages and lets the
 * user pick one to pay for.
 */
public class ShowProductsOperation extends Operation {

    private static final String WALLET_TAG = "Wallet";

    private static final String MOBILE_TAG = "Mobile";

    private int selectedIndex = -1;

    /**
     * Read from the "right_to_left" string resource in buildDialog; it falls back to false if that
     * lookup throws.
     */
    private boolean rightToLeft = false;

    /**
     * Captured in buildDialog, and read again by the dropdown builders, so those builders depend
     * on buildDialog having run first.
     */
    private int sdkVersion;

    /**
     * Both tab buttons are created only when wallet and mobile packages both exist; otherwise they
     * stay null.
     */
    Button walletButton = null;

    Button mobileButton = null;

    public static final String TAG = "ShowProductsOperation";

    /**
     * Set by run() once the main dialog is shown; resume() and recreate() do nothing while it is
     * false.
     */
    boolean dialogShown = false;

    boolean infoDialogShown = false;

    /**
     * Cleared by the item click listeners and by WalletDropdownCancelListener when a package list
     * closes.
     */
    boolean dropdownOpen = false;

    /**
     * Built once in the constructor and used for every price shown in the question, selectors and
     * list entries.
     */
    DecimalFormat currencyFormat;
    
    /**
     * The dialogs are held only weakly here, so get() can return null once a dialog is gone;
     * destroy() checks for that before dismissing.
     */
    private WeakReference<Dialog> mainDialog = null;
    WeakReference<ListDialog> walletDropdown = null;
    WeakReference<ListDialog> mobileDropdown = null;
    WeakReference<Dialog> infoDialog = null;
    /**
     * Loaded only on the pre-Honeycomb right-to-left path and null otherwise.
     */
    Typeface typeface;

    /**
     * Needs session.getContext() to be usable already, since the field initializers below also
     * build views on it.
     */
    public ShowProductsOperation(OperationContext operationContext, PaymentSession session) {
        super(operationContext, session);
        // Starts from the default locale's symbols and replaces only the grouping separator with
        // the first character of its resource, which must be non-empty; with a pattern such as
        // "#,##0" and a space as separator, 1234567 formats as "1 234 567".
        DecimalFormatSymbols formatSymbols = ((DecimalFormat)NumberFormat.getInstance()).getDecimalFormatSymbols();
        formatSymbols.setGroupingSeparator(StringResources.getString(session.getContext(), "currency_format_grouping_separator").charAt(0));
        currencyFormat = new DecimalFormat(StringResources.getString(session.getContext(), "currency_format"), formatSymbols);        
    }

    @Override
    public void run() {
        Logger.debug("Starting operation ...", TAG);
        /**
         * Without any packages there is nothing to show
         */
        if (getSession().getServiceInfo() == null ||
        	getSession().getServiceInfo().getWalletPackages().size() + getSession().getServiceInfo().getMobilePackages().size() <= 0 ) {
            Logger.debug("Imposible state. There is no mobile nor wallet packages" , TAG);
        } else {
            // Show dialog to the user and get feedback
            Dialog dialog = buildDialog();
            // Kept in a field so destroy() and resume() can reach the dialog later.
            mainDialog = new WeakReference<>(dialog);
            dialogShown = true;
            dialog.show();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void stop() {
    }

    List<Product> walletPackages = new ArrayList<>();
    List<Product> mobilePackages = new ArrayList<>();

    /**
     * Creates a new WaitDialog, but reuses the four text view fields instead of creating them, so
     * they must belong to the current context; recreate() replaces them before calling here.
     */
    private Dialog buildDialog() {
        Context context = getSession().getContext();
        // Stored because createSelectorDrawable reads this field, and it is first called a few
        // lines below.
        this.context = context;
        WaitDialog dialog = new WaitDialog(context);
        RelativeLayout topPart = new RelativeLayout(context);
        topPart.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        topPart.setPadding(0, GeneralUtils.dpToPx(context, 1), 0, GeneralUtils.dpToPx(context, 1));
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(topPart);

        // The item listeners index into these lists by list position, so they must be the same
        // lists the dropdowns are built from.
        walletPackages = getSession().getServiceInfo().getWalletPackages();
        mobilePackages = getSession().getServiceInfo().getMobilePackages();

        /**
         * Both kinds of packages: show wallet and mobile tabs
         */
        if (walletPackages.size() > 0 && mobilePackages.size() > 0) {
        	
            LinearLayout top = new LinearLayout(context);
            LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Id 6 is the anchor that later BELOW rules use to place the logo and question under
            // the tab row.
            top.setId(6);
            top.setLayoutParams(topParams);
            top.setOrientation(LinearLayout.HORIZONTAL);            
            top.setPadding(0, GeneralUtils.dpToPx(context, 3), 0, 0);


            // Each button gets width 10 and weight 10, so the row's remaining space is split
            // evenly and both tabs end up the same width.
            LinearLayout.LayoutParams topButtonsParams = new LinearLayout.LayoutParams(10, LayoutParams.MATCH_PARENT, 10);
            walletButton = new Button(context);
            walletButton.setLayoutParams(topButtonsParams);
            walletButton.setText(StringResources.getString(this.getSession().getContext(), "wallet"));
            // The mobile tab starts in the active drawable, as its package is the one shown first.
            walletButton.setBackgroundDrawable(createSelectorDrawable("notactive_left", "press_left"));
            walletButton.setTextColor(Color.BLACK);
            walletButton.setShadowLayer(1, 0, 1, Color.WHITE);
            walletButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            walletButton.setId(198001509);
            walletButton.setOnClickListener(walletClickListener);

            mobileButton = new Button(context);
            mobileButton.setLayoutParams(topButtonsParams);
            mobileButton.setText(StringResources.getString(this.getSession().getContext(), "mobile"));
            mobileButton.setBackgroundDrawable(createSelectorDrawable("active_right", "press_right"));
            mobileButton.setTextColor(Color.BLACK);
            mobileButton.setShadowLayer(1, 0, 1, Color.WHITE);
            mobileButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mobileButton.setId(198001508);
            mobileButton.setOnClickListener(mobileClickListener);
            
            /**
             * The wallet selector stays hidden while the tabs are shown
             */
            walletSelector.setVisibility(View.GONE);
            
            top.addView(walletButton);
            top.addView(mobileButton);
            
            topPart.addView(top);

        } else {
        	// Title precedence: the request's title string if not null, else the service name,
        	// else the "app_name" resource.
        	String titleString = getSession().getRequest().getTitleString();
            String title = titleString != null ? titleString
                    : (getSession().getServiceInfo().getServiceName() == null ? StringResources.getString(context, "app_name")
                            : getSession().getServiceInfo().getServiceName());
            dialog.setTitle(title);
        }
		ImageView logo = new ImageView(context);
        try {
            // Any text other than "true" (case ignored) leaves the layout left-to-right.
            rightToLeft = "true".equalsIgnoreCase(StringResources.getString(context, "right_to_left"));
        } catch (Exception e) {
            Logger.debug("There is no right_to_left string in resources. Set false." ,TAG);
            Logger.error(e.getMessage(), TAG);
            rightToLeft = false;
        }
        
        // Checked below against HONEYCOMB to decide whether the bundled-font workaround for
        // right-to-left text is needed.
        sdkVersion = android.os.Build.VERSION.SDK_INT;

        RelativeLayout.LayoutParams layoutLogoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        /**
         * Set the last package of each list as selected one
         */
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The mobile default is applied after the wallet one, so with both lists present the
        // session offer ends as the last mobile package; e.g. 3 wallet and 2 mobile packages leave
        // the offer at mobile index 1.
        if (walletPackages.size() > 0) {
        	selectedWalletPackage = getSession().getServiceInfo().getWalletPackages()
            						.get(getSession().getServiceInfo().getWalletPackages().size() - 1);
            getSession().setPackageOffer(selectedWalletPackage);
        }
        if (mobilePackages.size() > 0) {
        	selectedMobilePackage = getSession().getServiceInfo().getMobilePackages()
        						.get(getSession().getServiceInfo().getMobilePackages().size() - 1);
            getSession().setPackageOffer(selectedMobilePackage);
        }
        
        // Pre-Honeycomb right-to-left: the font is loaded and passed to TextFormatter before any
        // TextFormatter.format call in this build.
        if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft){
        	typeface = FontLoader.loadTypeface(this.context, "DroidSansArabic.ttf");
        	TextFormatter.setTypeface(typeface);
        	
            // The logo sits at the top right, under the tab row when one exists.
            layoutLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutLogoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutLogoParams.addRule(RelativeLayout.BELOW, 6);
            layoutLogoParams.setMargins(GeneralUtils.dpToPx(context, 10), GeneralUtils.dpToPx(context, 10), 0, 0);

            logo.setLayoutParams(layoutLogoParams);
            logo.setId(4);
            logo.setImageDrawable(StringResources.getDrawable(context, "centili"));

            // The question is top-aligned with the logo (id 4), fills the space to its left, and
            // is right-justified.
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, 4);
            layoutParams.addRule(RelativeLayout.LEFT_OF, 4);
            layoutParams.addRule(RelativeLayout.BELOW, 6);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            questionText.setLayoutParams(layoutParams);
            questionText.setTypeface(typeface);
            questionText.setId(1);
            questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            questionText.setGravity(Gravity.RIGHT);
            questionText.setTextColor(Color.BLACK);
            questionText.setShadowLayer(1, 0, 1, Color.WHITE);            
            
            // The price and currency come from the session's current offer, which is the default
            // chosen just above.
            String question = String.format(StringResources.getString(context, "pay_question")
            		, currencyFormat.format(getSession().getPackageOffer().getPrice())
            		, getSession().getPackageOffer().getCurrency());
            questionText.setText(TextFormatter.format(question));

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The charging note goes under the question (id 1) and shares its right edge.
            layoutParams.addRule(RelativeLayout.BELOW, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            chargingInfoText.setTypeface(typeface);
            chargingInfoText.setLayoutParams(layoutParams);
            chargingInfoText.setId(3);
            chargingInfoText.setGravity(Gravity.RIGHT);
            chargingInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            chargingInfoText.setTextColor(Color.BLACK);
            chargingInfoText.setShadowLayer(1, 0, 1, Color.WHITE);
            // The "wallet" payment type, matched ignoring case, selects the wallet charging note;
            // any other type gets the bill note.
            if (getSession().getPackageOffer().getPaymentType().equalsIgnoreCase("wallet"))
                chargingInfoText.setText(TextFormatter.format(StringResources.getString(getSession().getContext(),
                        "payment_bill_charging_info_wallet")));
            else
                chargingInfoText.setText(TextFormatter.format(StringResources.getString(getSession().getContext(),
                        "payment_bill_charging_info")));

            
            
        } 
        else {

            // The logo params object is the same instance later given more rules (here and in the
            // branches below); those rules still apply because setLayoutParams keeps the
            // reference.
            layoutLogoParams.setMargins(0, GeneralUtils.dpToPx(context, 10), GeneralUtils.dpToPx(context, 10), 0);
            logo.setLayoutParams(layoutLogoParams);
            logo.setId(4);
            layoutLogoParams.addRule(RelativeLayout.BELOW, 6);
            logo.setImageDrawable(StringResources.getDrawable(context, "centili"));

            layoutParams.addRule(RelativeLayout.BELOW, 6);
            questionText.setLayoutParams(layoutParams);
            questionText.setId(1);
            questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            questionText.setTextColor(Color.BLACK);
            questionText.setShadowLayer(1, 0, 1, Color.WHITE);
            questionText.setText(String.format(StringResources.getString(context, "pay_question")
            		, currencyFormat.format(getSession().getPackageOffer().getPrice())
            		, getSession().getPackageOffer().getCurrency()));

            RelativeLayout.LayoutParams chargingInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            chargingInfoParams.addRule(RelativeLayout.BELOW, 1);
            chargingInfoText.setTypeface(typeface);
            chargingInfoText.setLayoutParams(chargingInfoParams);
            chargingInfoText.setId(3);
            chargingInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            chargingInfoText.setTextColor(Color.BLACK);
            chargingInfoText.setShadowLayer(1, 0, 1, Color.WHITE);
            if (getSession().getPackageOffer().getPaymentType().equalsIgnoreCase("wallet"))
                chargingInfoText.setText(StringResources.getString(getSession().getContext(),
                        "payment_bill_charging_info_wallet"));
            else
                chargingInfoText.setText(StringResources.getString(getSession().getContext(), "payment_bill_charging_info"));

            // On Honeycomb and newer with right-to-left, the layout is mirrored: the logo goes
            // right with 10 dp left/top margins replacing the earlier ones, and the question and
            // note stretch leftward from it.
            if (rightToLeft) {
                layoutLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutLogoParams.setMargins(GeneralUtils.dpToPx(context, 10), GeneralUtils.dpToPx(context, 10), 0, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                chargingInfoParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
                chargingInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.LEFT_OF, 4);
            } else {
                // Left-to-right: the logo is on the left, the question fills the space to its
                // right, and the note starts under the question's left edge.
                layoutLogoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                chargingInfoParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
                chargingInfoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 4);
            }
        }

        // A selector appears only for more than one package; e.g. with a single wallet package no
        // selector is added, and that package stays the fixed choice.
        if (getSession().getServiceInfo().getWalletPackages().size() > 1 ) {
            // StateListDrawable uses the first entry whose state set matches, so the not-pressed
            // and pressed entries come first and the empty set acts as the catch-all.
            final int[] pressedState = { android.R.attr.state_pressed };
            final int[] notPressedState = { -android.R.attr.state_pressed };
            final StateListDrawable states = new StateListDrawable();
            if( rightToLeft ){
            	states.addState(notPressedState, StringResources.getDrawable(context, "dropdown_rtl"));
            	states.addState(pressedState, StringResources.getDrawable(context, "dropdown_pressed_rtl"));
            	states.addState(new int[] {}, StringResources.getDrawable(context, "dropdown_rtl"));
            }else{
            	states.addState(notPressedState, StringResources.getDrawable(context, "dropdown"));
            	states.addState(pressedState, StringResources.getDrawable(context, "dropdown_pressed"));
                states.addState(new int[] {}, StringResources.getDrawable(context, "dropdown"));
            }
            /* Work-around for RTL in Arabic for version below 3 */
            if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft){
            	walletSelector.setTypeface(typeface);
            	walletSelector.setGravity(Gravity.RIGHT);
            	// The label takes quantity, item name, formatted price and currency, the same
            	// arguments used for each dropdown entry.
            	String item = String.format(StringResources.getString(context, "purchase_dropdown_item"),
                						selectedWalletPackage.getQuantity().toString(), selectedWalletPackage.getItemName(),
                						currencyFormat.format(selectedWalletPackage.getPrice()), selectedWalletPackage.getCurrency());
            	walletSelector.setText(TextFormatter.format(item));
            }
            else{
	            walletSelector.setGravity(Gravity.CENTER_VERTICAL);
	            walletSelector.setText(String.format(StringResources.getString(context, "purchase_dropdown_item"),
	            					selectedWalletPackage.getQuantity().toString(), selectedWalletPackage.getItemName(),
	            					currencyFormat.format(selectedWalletPackage.getPrice()), 
	            					selectedWalletPackage.getCurrency()));
            }
            LinearLayout.LayoutParams dropdownParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            dropdownParams.setMargins(0, GeneralUtils.dpToPx(context, 15), 0, GeneralUtils.dpToPx(context, 5));
            walletSelector.setBackgroundDrawable(states);
            walletSelector.setLayoutParams(dropdownParams);
            walletSelector.setId(2);
            walletSelector.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            walletSelector.setTextColor(Color.BLACK);
            // A single line with a marquee ellipsis keeps long package labels to one row.
            walletSelector.setSingleLine(true);
            walletSelector.setEllipsize(TruncateAt.MARQUEE);
            walletSelector.setShadowLayer(1, 0, 1, Color.WHITE);
            // Each tap builds and shows a fresh wallet list dialog.
            walletSelector.setOnClickListener(new WalletDropdownClickListener(this));

            contentView.addView(walletSelector);
        }
        
        // Same construction as the wallet selector, but for mobile packages and with the mobile
        // dropdown listener.
        if (getSession().getServiceInfo().getMobilePackages().size() > 1 ) {
            final int[] pressedState = { android.R.attr.state_pressed };
            final int[] notPressedState = { -android.R.attr.state_pressed };
            final StateListDrawable states = new StateListDrawable();
            if( rightToLeft ){
            	states.addState(notPressedState, StringResources.getDrawable(context, "dropdown_rtl"));
            	states.addState(pressedState, StringResources.getDrawable(context, "dropdown_pressed_rtl"));
            	states.addState(new int[] {}, StringResources.getDrawable(context, "dropdown_rtl"));
            }else{
            	states.addState(notPressedState, StringResources.getDrawable(context, "dropdown"));
            	states.addState(pressedState, StringResources.getDrawable(context, "dropdown_pressed"));
                states.addState(new int[] {}, StringResources.getDrawable(context, "dropdown"));
            }
            /* Work-around for RTL in Arabic for version below 3 */
            if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft){
            	mobileSelector.setTypeface(typeface);
            	mobileSelector.setGravity(Gravity.RIGHT);
            	String item = String.format(StringResources.getString(context, "purchase_dropdown_item"),
						selectedMobilePackage.getQuantity().toString(), selectedMobilePackage.getItemName(),
						currencyFormat.format(selectedMobilePackage.getPrice()), selectedMobilePackage.getCurrency());
            	mobileSelector.setText(TextFormatter.format(item));
            }
            else{
            	mobileSelector.setGravity(Gravity.CENTER_VERTICAL);
            	mobileSelector.setText(String.format(StringResources.getString(context, "purchase_dropdown_item"),
            						selectedMobilePackage.getQuantity().toString(), selectedMobilePackage.getItemName(),
                					currencyFormat.format(selectedMobilePackage.getPrice()), 
                					selectedMobilePackage.getCurrency()));
            }
            LinearLayout.LayoutParams dropdownParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            dropdownParams.setMargins(0, GeneralUtils.dpToPx(context, 15), 0, GeneralUtils.dpToPx(context, 5));
            mobileSelector.setBackgroundDrawable(states);
            mobileSelector.setLayoutParams(dropdownParams);
            mobileSelector.setId(2);
            mobileSelector.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mobileSelector.setTextColor(Color.BLACK);
            mobileSelector.setSingleLine(true);
            mobileSelector.setEllipsize(TruncateAt.MARQUEE);
            mobileSelector.setShadowLayer(1, 0, 1, Color.WHITE);
            mobileSelector.setOnClickListener(new MobileDropdownClickListener(this));

            contentView.addView(mobileSelector);
        }
        dialog.setCustomView(contentView);
        // Pay sits on the left and Cancel on the right; both listeners get this operation and the
        // dialog.
        dialog.setLeftButton(StringResources.getString(context, "pay"), new PayButtonListener(this, dialog));
        dialog.setRightButton(StringResources.getString(context, "cancel"),
                new CancelButtonListener(this, dialog));
        // TextUtils.isEmpty treats both null and "" as empty, so the Info button is added only
        // when the request carries info text.
        if (!TextUtils.isEmpty(getSession().getRequest().getInfo())){
            dialog.setFullButton(StringResources.getString(context, "info"), new InfoButtonListener(this));
        }
        dialog.setOnCancelListener(new BackCancelListener(this));
        // Linkify scans the text the note holds at this point and turns web addresses, email
        // addresses, phone numbers and map addresses into links.
        Linkify.addLinks(chargingInfoText, Linkify.ALL);

        topPart.addView(logo);
        topPart.addView(questionText);
        topPart.addView(chargingInfoText);
        return dialog;
    }

    // Most important views
    TextView questionText = new TextView(getSession().getContext());
    /**
     * These initializers run once the constructor's super(...) call returns, so getSession()
     * already works. They bind the views to the session context seen at construction.
     */
    TextView chargingInfoText = new TextView(getSession().getContext());
    TextView walletSelector = new TextView(getSession().getContext());
    TextView mobileSelector = new TextView(getSession().getContext());
    /**
     * Set by buildDialog and read by createSelectorDrawable.
     */
    Context context;
    /**
     * Defaults come from buildDialog (the last package of each list), and the item listeners
     * replace them when the user picks.
     */
    Product selectedWalletPackage = null;
    Product selectedMobilePackage = null;

    /**
     * Shows the request's info text with a single cancel button; back-button cancellation goes to
     * ResetFlagCancelListener.
     */
    final Dialog buildInfoDialog(){
        WaitDialog dialog = new WaitDialog(getSession().getContext());
        dialog.setMessage(getSession().getRequest().getInfo());
        dialog.setRightButton(StringResources.getString(getSession().getContext(), "cancel"), new DismissButtonListener(this, dialog));
        dialog.setOnCancelListener(new ResetFlagCancelListener(this));
        return dialog;
    }
    
    /**
     * Adds one entry per walletPackages element in list order, so a tapped row's position is also
     * its index in walletPackages. Relies on sdkVersion and rightToLeft set by buildDialog.
     */
    final ListDialog buildWalletDropdown() {
        final ListDialog dialog = new ListDialog(getSession().getContext());
        final List items = new ArrayList();

        /**
         * Work-around for right to left languages for API < 3.0
         */
        if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft) {
            String item = null;
            for (Product offerPackage : walletPackages) {
            	item = String.format(StringResources.getString(getSession().getContext(), "purchase_dropdown_item"), 
            						offerPackage.getQuantity().toString(), offerPackage.getItemName(),
                					currencyFormat.format(offerPackage.getPrice()), 
                					offerPackage.getCurrency());
                // Each entry passes through TextFormatter, which buildDialog has already given the
                // loaded typeface.
                items.add(TextFormatter.format(item));
            }
        } else {
            for (Product offerPackage : walletPackages) {
                items.add(String.format(StringResources.getString(getSession().getContext(), "purchase_dropdown_item"),
                        offerPackage.getQuantity().toString(), offerPackage.getItemName(), 
                        currencyFormat.format(offerPackage.getPrice()), 
                        offerPackage.getCurrency()));
            }
        }

        // The listener must match the formatting branch above: the RTL variant formats its updates
        // through TextFormatter.
        if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft)
            dialog.setItems(items, new WalletItemRtlClickListener(this));
        else
            dialog.setItems(items, new WalletItemClickListener(this));

        // Cancelling the list only clears dropdownOpen and leaves the current selection unchanged.
        dialog.setOnCancelListener(new WalletDropdownCancelListener(this));
        return dialog;
    }
    
    /**
     * Mirrors buildWalletDropdown for mobilePackages, so row positions map directly to indices in
     * that list.
     */
    final ListDialog buildMobileDropdown() {
        final ListDialog dialog = new ListDialog(getSession().getContext());
        final List items = new ArrayList();

        /**
         * Work-around for right to left languages for API < 3.0
         */
        if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft) {
            String item = null;
            for (Product offerPackage : mobilePackages) {
            	item = String.format(StringResources.getString(getSession().getContext(), "purchase_dropdown_item"),
    						offerPackage.getQuantity().toString(), offerPackage.getItemName(),
        					currencyFormat.format(offerPackage.getPrice()), 
        					offerPackage.getCurrency());
                items.add(TextFormatter.format(item));
            }
        } else {
            for (Product offerPackage : mobilePackages) {
                items.add(String.format(StringResources.getString(getSession().getContext(), "purchase_dropdown_item"),
                        offerPackage.getQuantity().toString(), offerPackage.getItemName(), 
                        currencyFormat.format(offerPackage.getPrice()), 
                        offerPackage.getCurrency()));
            }
        }

        if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft)
            dialog.setItems(items, new MobileItemRtlClickListener(this));
        else
            dialog.setItems(items, new MobileItemClickListener(this));

        // Cancelling leaves the current mobile selection unchanged.
        dialog.setOnCancelListener(new MobileDropdownCancelListener(this));
        return dialog;
    }

    /**
     * Each dialog still reachable is dismissed, its reference cleared and the field nulled.
     * dialogShown is left as is, so a later recreate() knows to rebuild the main dialog.
     */
    @Override
    public void destroy() {
        Logger.debug("Destroying.", TAG);
        if (mobileDropdown != null 
                && mobileDropdown.get() != null) {
            mobileDropdown.get().dismiss();
            mobileDropdown.clear();
            mobileDropdown = null;
        }
        
        if (walletDropdown != null 
                && walletDropdown.get() != null) {
            walletDropdown.get().dismiss();
            walletDropdown.clear();
            walletDropdown = null;
        }
        
        if (mainDialog != null 
                && mainDialog.get() != null) {
            mainDialog.get().dismiss();
            mainDialog.clear();
            mainDialog = null;
        }
        
        if (infoDialog != null 
                && infoDialog.get() != null) {
            infoDialog.get().dismiss();
            infoDialog.clear();
            infoDialog = null;
        }

        // The old text views are released here; recreate() creates new ones before buildDialog
        // reuses the fields.
        questionText = null;
        walletSelector = null;
        mobileSelector = null;
    }

    @Override
    public void pause() {
        Logger.debug ("Pausing", TAG);
    }

    @Override
    public void resume() {
        Logger.debug ("Resuming", TAG);        
        // Hiding and then showing the main dialog brings it back up after a pause, but only if
        // run() showed it.
        if (dialogShown) {
            if (mainDialog != null) {
                mainDialog.get().hide();
                mainDialog.get().show();
            }
        }
    }

    /**
     * Does not set dialogShown itself, and depends on the value run() left in place.
     */
    @Override
    public void recreate() {
        Logger.debug ("Recreating.", TAG);
        // destroy() dropped the dialog and its text views, so both are built again on the new
        // context while the dialog is still due.
        if (dialogShown) {
            questionText = new TextView(getSession().getContext());
            chargingInfoText = new TextView(getSession().getContext());
            walletSelector = new TextView(getSession().getContext());
            mobileSelector = new TextView(getSession().getContext());
            Dialog dialog = buildDialog();
            mainDialog = new WeakReference<>(dialog);
            dialog.show();
        }
    }

    /**
     * Created once per operation and reattached to the new tab buttons on every rebuild.
     */
    View.OnClickListener walletClickListener = new WalletTabClickListener(this);
    
    View.OnClickListener mobileClickListener = new MobileTabClickListener(this);

	/**
	 * Builds a pressed/not-pressed background from two named drawables. The normal drawable is
	 * fetched twice: once for the not-pressed entry and once, with the last argument false, as the
	 * catch-all entry. Needs the context field set first.
	 */
	final StateListDrawable createSelectorDrawable(String normal, String pressed) {
		final int[] pressedState = { android.R.attr.state_pressed };
		final int[] notPressedState = { -android.R.attr.state_pressed };
		final StateListDrawable states = new StateListDrawable();
		states.addState(notPressedState,StringResources.getDrawable(context, normal, true));
		states.addState(pressedState,StringResources.getDrawable(context, pressed, true));
		states.addState(new int[] {}, StringResources.getDrawable(context, normal, false));
		return states;
	}
}
