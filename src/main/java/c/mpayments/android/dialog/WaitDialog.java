/*
 * Builds a cancelable message dialog with an optional title, a scrolling area that holds linkified
 * text or a custom view, and a row of up to three buttons. The constructor builds the tree in one
 * of two near-identical branches, chosen by SDK level and the right_to_left string resource. Each
 * button setter records whether its text is non-empty and then calls updateButtons, which
 * recomputes visibility and the rounded backgrounds. Until a setter runs, only the full button
 * shows, labelled Close, and it dismisses the dialog.
 */
package c.mpayments.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import c.mpayments.android.util.FontLoader;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.StringResources;
import c.mpayments.android.util.TextFormatter;

public class WaitDialog extends Dialog implements View.OnClickListener {

    private TextView titleView = null;
    private ScrollView scrollView = null;
    /**
     * The button setters set these from whether their text is non-empty, and updateButtons reads
     * all three together.
     */
    private boolean hasFullButton = false;
    private boolean hasLeftButton = false;
    private boolean hasRightButton = false;
    private Button fullButton = null;
    private Button leftButton = null;
    private Button rightButton = null;
    
    /**
     * CLOSE_LABEL is the text of the only button visible right after construction.
     */
    private final static String CLOSE_LABEL = "Close";
    private final static String YES_LABEL = "Yes";
    private final static String NO_LABEL = "No";
    Context context;
    private Typeface typeface;
    private int sdkVersion;
    /**
     * This is fixed in the constructor; it decides text formatting in every setter and the slot
     * order in updateButtons.
     */
    private boolean rightToLeft = false;

    public WaitDialog(Context context) {
        super(context);
        this.context = context;
        this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        LinearLayout root = DialogLayoutFactory.createRootLayout(context);

        LinearLayout topDialogContainer = new LinearLayout(context);
        LinearLayout.LayoutParams topDialogContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topDialogContainer.setLayoutParams(topDialogContainerParams);
        topDialogContainer.setBackgroundDrawable(StringResources.getDrawable(context, "dialog_bg"));
        topDialogContainer.setOrientation(LinearLayout.VERTICAL);
        // The SDK level and direction are read before any views are built, because together they
        // choose the branch below.
        this.sdkVersion = android.os.Build.VERSION.SDK_INT;
        this.rightToLeft = "true".equalsIgnoreCase(StringResources.getString(context, "right_to_left"));

        // Before Honeycomb, right-to-left dialogs load an Arabic font and right-align the title,
        // and this branch always orders the buttons right, full, left.
        if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft) {
            typeface = FontLoader.loadTypeface(context, "DroidSansArabic.ttf");
            TextFormatter.setTypeface(typeface);
            
            titleView = new TextView(context);
            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(titleViewParams);
            titleView.setGravity(Gravity.RIGHT);
            titleView.setId(1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Long titles are cut at five lines, which keeps room for the message area below.
            titleView.setMaxLines(5);
            titleView.setTextColor(Color.parseColor("#FF303030"));
            titleView.setShadowLayer(1f, 0, 1f, Color.WHITE);
            titleView.setBackgroundDrawable(StringResources.getDrawable(context, "dialog_input"));
            titleView.setVisibility(View.GONE);
            topDialogContainer.addView(titleView);

            scrollView = new ScrollView(context); // message area
            // Weight 1 lets the message area take leftover height in the vertical container, while
            // the title and buttons keep their wrap_content size.
            LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            scrollView.setLayoutParams(scrollViewParams);
            scrollView.setId(2);
            topDialogContainer.addView(scrollView);
            
            LinearLayout bottomDialogContainer = new LinearLayout(context);
            LinearLayout.LayoutParams bottomDialogContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bottomDialogContainer.setId(3);
            bottomDialogContainer.setLayoutParams(bottomDialogContainerParams);
            bottomDialogContainer.setOrientation(LinearLayout.HORIZONTAL);
            // 3 dp of top padding, converted to pixels, separates the button row from the message
            // area.
            bottomDialogContainer.setPadding(0, GeneralUtils.dpToPx(context, 3), 0, 0);
            
            // One LayoutParams object is shared by all three buttons: 10 pixels wide with an equal
            // weight of 10 each, so the visible buttons split the row evenly.
            LinearLayout.LayoutParams dialogButtonParams = new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            leftButton = new Button(context);
            leftButton.setLayoutParams(dialogButtonParams);
            leftButton.setText(YES_LABEL);
            leftButton.setBackgroundDrawable(createButtonBackground("left_btn", "left_btn_pressed"));
            leftButton.setTextColor(Color.WHITE);
            leftButton.setShadowLayer(1f, 0, 1f, Color.BLACK);
            leftButton.setId(198001504);
            // The left and right buttons start hidden, so the full button is the only one visible
            // until updateButtons runs.
            leftButton.setVisibility(View.GONE);
            
            fullButton = new Button(context);
            fullButton.setLayoutParams(dialogButtonParams);
            fullButton.setText(CLOSE_LABEL);
            fullButton.setBackgroundDrawable(createButtonBackground("full_btn", "full_btn_pressed"));
            fullButton.setTextColor(Color.WHITE);
            fullButton.setShadowLayer(1f, 0, 1f, Color.BLACK);
            fullButton.setId(198001505);
            // This dialog is the default listener, so the initial Close button dismisses it;
            // setFullButton replaces that listener.
            fullButton.setOnClickListener(this);

            rightButton = new Button(context);
            rightButton.setLayoutParams(dialogButtonParams);
            rightButton.setText(NO_LABEL);
            rightButton.setBackgroundDrawable(createButtonBackground("right_btn", "right_btn_pressed"));
            rightButton.setTextColor(Color.WHITE);
            rightButton.setShadowLayer(1f, 0, 1f, Color.BLACK);
            rightButton.setId(198001506);
            rightButton.setVisibility(View.GONE);
            
            // Adding the children right, full, left puts the right button leftmost on screen,
            // which matches the rightToLeft slot choice in updateButtons.
            bottomDialogContainer.addView(rightButton);
            bottomDialogContainer.addView(fullButton);
            bottomDialogContainer.addView(leftButton);
            topDialogContainer.addView(bottomDialogContainer);
            root.addView(topDialogContainer);
            this.setContentView(root);
            this.setCancelable(true);
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            // This sets the window's dim amount to 0.6 on the scale from 0 (none) to 1 (fully
            // dark).
            params.dimAmount = 0.6f;
            this.getWindow().setAttributes(params);
            // After setContentView, root sits inside the window's view hierarchy, and this search
            // walks up to its nearest LinearLayout ancestor.
            LinearLayout container = findParentLinearLayout(root);
            if (container != null) {
                View v = container.getChildAt(0);
                // If that ancestor's first child is something other than root, its height is set
                // to 0. That collapses the child so it takes no space above the dialog content.
                if (v != root) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)v.getLayoutParams();
                    layoutParams.height = 0;
                    v.setLayoutParams(layoutParams);
                }
            }
        } else {
            // From Honeycomb on, or in left-to-right mode, the title is bold with default
            // alignment, and the button order and scrollbar side follow rightToLeft.
            titleView = new TextView(context);
            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(titleViewParams);
            titleView.setId(1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setMaxLines(5);
            titleView.setTextColor(Color.parseColor("#FF303030"));
            titleView.setShadowLayer(1f, 0, 1f, Color.WHITE);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setBackgroundDrawable(StringResources.getDrawable(context, "dialog_input"));
            titleView.setVisibility(View.GONE);
            topDialogContainer.addView(titleView);

            scrollView = new ScrollView(context); // message area
            LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            scrollView.setLayoutParams(scrollViewParams);
            scrollView.setId(2);
            topDialogContainer.addView(scrollView);

            LinearLayout bottomDialogContainer = new LinearLayout(context);
            LinearLayout.LayoutParams bottomDialogContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bottomDialogContainer.setId(3);
            bottomDialogContainer.setLayoutParams(bottomDialogContainerParams);
            bottomDialogContainer.setOrientation(LinearLayout.HORIZONTAL);
            bottomDialogContainer.setPadding(0, GeneralUtils.dpToPx(context, 3), 0, 0);

            LinearLayout.LayoutParams dialogButtonParams = new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            leftButton = new Button(context);
            leftButton.setLayoutParams(dialogButtonParams);
            leftButton.setText(YES_LABEL);
            leftButton.setBackgroundDrawable(createButtonBackground("left_btn", "left_btn_pressed"));
            leftButton.setTextColor(Color.WHITE);
            leftButton.setShadowLayer(1f, 0, 1f, Color.BLACK);
            leftButton.setId(198001504);
            leftButton.setVisibility(View.GONE);

            fullButton = new Button(context);
            fullButton.setLayoutParams(dialogButtonParams);
            fullButton.setText(CLOSE_LABEL);
            fullButton.setBackgroundDrawable(createButtonBackground("full_btn", "full_btn_pressed"));
            fullButton.setTextColor(Color.WHITE);
            fullButton.setShadowLayer(1f, 0, 1f, Color.BLACK);
            fullButton.setId(198001505);
            fullButton.setOnClickListener(this);

            rightButton = new Button(context);
            rightButton.setLayoutParams(dialogButtonParams);
            rightButton.setText(NO_LABEL);
            rightButton.setBackgroundDrawable(createButtonBackground("right_btn", "right_btn_pressed"));
            rightButton.setTextColor(Color.WHITE);
            rightButton.setShadowLayer(1f, 0, 1f, Color.BLACK);
            rightButton.setId(198001506);
            rightButton.setVisibility(View.GONE);

            // Right-to-left mode reverses the row and moves the message scrollbar to the left
            // side, while left-to-right mode adds left, full, right.
            if (rightToLeft) {
                bottomDialogContainer.addView(rightButton);
                bottomDialogContainer.addView(fullButton);
                bottomDialogContainer.addView(leftButton);
                GeneralUtils.setScrollbarLeft(scrollView);
            } else {
                bottomDialogContainer.addView(leftButton);
                bottomDialogContainer.addView(fullButton);
                bottomDialogContainer.addView(rightButton);
            }

            topDialogContainer.addView(bottomDialogContainer);
            root.addView(topDialogContainer);
            this.setContentView(root);
            this.setCancelable(true);
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.dimAmount = 0.6f;
            this.getWindow().setAttributes(params);
            LinearLayout container = findParentLinearLayout(root);
            if (container != null) {
                View v = container.getChildAt(0);
                if (v != root) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)v.getLayoutParams();
                    layoutParams.height = 0;
                    v.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * On the pre-Honeycomb right-to-left path title.toString() is called, so title must be
     * non-null there. The title view starts hidden, and the first call shows it.
     */
    public void setTitle(CharSequence title) {
        if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft) {
            titleView.setTypeface(typeface);
            titleView.setText(TextFormatter.format(title.toString()));
        } else {
            titleView.setText(title);
        }
        titleView.setVisibility(View.VISIBLE);
    }
    
    public void setMessage(CharSequence message) {
        // A ScrollView may hold only one child, so the earlier message or custom view is removed
        // before the new text view is added.
        scrollView.removeAllViews();
        TextView messageView = new TextView(context);
        FrameLayout.LayoutParams messageViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The 7 dp margins above and below the text are converted to pixels for the screen
        // density.
        messageViewParams.setMargins(0, GeneralUtils.dpToPx(context, 7),0, GeneralUtils.dpToPx(context, 7));
        messageView.setLayoutParams(messageViewParams);
        messageView.setId(2);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        messageView.setTextColor(Color.BLACK);
        messageView.setShadowLayer(1f, 0, 1f, Color.WHITE);
        // On this path String.valueOf runs first, so a null message shows as the text "null".
        if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft) {
            messageView.setGravity(Gravity.RIGHT);
            messageView.setTypeface(typeface);    
            messageView.setText(TextFormatter.format(String.valueOf(message)));
        } else {
            messageView.setText(message);
        }
        // This runs after the text is set and turns web addresses, email addresses, phone numbers
        // and map addresses in it into links.
        Linkify.addLinks(messageView, Linkify.ALL);
         scrollView.addView(messageView);

    }
    /**
     * Replaces the message area with a custom view.
     */
    public void setCustomView(View view) {
        // The same one-child rule as in setMessage applies, and the view replaces any message
        // text.
        scrollView.removeAllViews();
         scrollView.addView(view);
    }

    public void setLeftButton(CharSequence text, View.OnClickListener onClickListener) {
        // In right-to-left mode the text goes through TextFormatter at any SDK level, unlike
        // setTitle and setMessage, which format only before Honeycomb.
        if (rightToLeft) {
            leftButton.setTypeface(typeface);
            leftButton.setText(TextFormatter.format(String.valueOf(text)));
        } else {
            leftButton.setText(text);
        }
        leftButton.setOnClickListener(onClickListener);
        // Null or empty text hides the button on the next layout update, but the listener is still
        // stored.
        hasLeftButton = !TextUtils.isEmpty(text);
        updateButtons();
    }

    public void setRightButton(CharSequence text, View.OnClickListener onClickListener) {
        if (rightToLeft) {
            rightButton.setTypeface(typeface);
            rightButton.setText(TextFormatter.format(String.valueOf(text)));
        } else {
            rightButton.setText(text);
        }
        rightButton.setOnClickListener(onClickListener);
        // As with the left button, null or empty text marks this button absent for updateButtons.
        hasRightButton = !TextUtils.isEmpty(text);
        updateButtons();
    }
    
    public void setFullButton(CharSequence text, View.OnClickListener onClickListener) {
        if (rightToLeft) {
            fullButton.setTypeface(typeface);
            fullButton.setText(TextFormatter.format(String.valueOf(text)));
        } else {
            fullButton.setText(text);
        }
        fullButton.setOnClickListener(onClickListener);
        // Once this is true, the full button shows the text given here, and the listener passed in
        // replaces the default dismiss.
        hasFullButton = !TextUtils.isEmpty(text);
        updateButtons();
    }
    
    /**
     * This listener serves only the default full button; any button given another listener by its
     * setter no longer reaches it.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * The slots are recomputed from scratch on every setter call, so a button can move between
     * them. For example, a lone left button takes the full-width background, and once a right
     * button is added it switches to the left-rounded one.
     */
    private void updateButtons() {

        // Every button starts hidden on every call and comes back only if it is assigned a slot
        // below.
        fullButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        // 0: left background, 1: right background, 2: full background, 3: middle background
        Button buttons[] = new Button[4];

        // With no button flagged, no slot is filled below, so all three stay hidden.
        if (!hasLeftButton && !hasRightButton && !hasFullButton) {
            leftButton.setVisibility(View.GONE);
            fullButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }

        // only left
        if (hasLeftButton && !hasRightButton && !hasFullButton) {
            buttons[2] = leftButton;
        }
        // only right
        else if (!hasLeftButton && hasRightButton && !hasFullButton) {
            buttons[2] = rightButton;
        }
        // only full
        else if (!hasLeftButton && !hasRightButton && hasFullButton) {
            buttons[2] = fullButton;
        }
        // left and right
        else if (hasLeftButton && hasRightButton && !hasFullButton) {
            // In right-to-left mode the row runs right, full, left, so rightButton is leftmost on
            // screen and takes slot 0's left background, while leftButton takes slot 1.
            if (this.rightToLeft) {
                buttons[1] = leftButton;
                buttons[0] = rightButton;
            } else {
                buttons[0] = leftButton;
                buttons[1] = rightButton;
            }
        }
        // left and full
        else if (hasLeftButton && !hasRightButton && hasFullButton) {
            // The same mirroring applies here: in right-to-left mode the full button is leftmost
            // and gets the left background.
            if (this.rightToLeft) {
                buttons[1] = leftButton;
                buttons[0] = fullButton;
            } else {
                buttons[0] = leftButton;
                buttons[1] = fullButton;
            }
        }
        // right and full
        else if (!hasLeftButton && hasRightButton && hasFullButton) {
            if (this.rightToLeft) {
                buttons[1] = fullButton;
                buttons[0] = rightButton;
            } else {
                buttons[0] = fullButton;
                buttons[1] = rightButton;
            }
        }
        // left and right and full
        else if (hasLeftButton && hasRightButton && hasFullButton) {
            // With all three present, the full button sits between the other two and takes the
            // middle background in slot 3.
            if (this.rightToLeft) {
                buttons[1] = leftButton;
                buttons[3] = fullButton;
                buttons[0] = rightButton;
            } else {
                buttons[0] = leftButton;
                buttons[3] = fullButton;
                buttons[1] = rightButton;
            }
        }

        // Each filled slot gets a fresh background for its position and becomes visible, and the
        // buttons of empty slots stay hidden from the reset above.
        if (buttons[0] != null) {
            buttons[0].setBackgroundDrawable(createButtonBackground("left_btn", "left_btn_pressed"));
            buttons[0].setVisibility(View.VISIBLE);
        }
        if (buttons[1] != null) {
            buttons[1].setBackgroundDrawable(createButtonBackground("right_btn", "right_btn_pressed"));
            buttons[1].setVisibility(View.VISIBLE);
        }
        if (buttons[3] != null) {
            buttons[3].setBackgroundDrawable(createButtonBackground("middle_btn", "middle_btn_pressed"));
            buttons[3].setVisibility(View.VISIBLE);
        }
        if (buttons[2] != null) {
            buttons[2].setBackgroundDrawable(createButtonBackground("full_btn", "full_btn_pressed"));
            buttons[2].setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns the nearest LinearLayout ancestor of v and skips any other ViewGroups on the way. It
     * returns null when v is detached, when no ancestor is a LinearLayout, or when the parent
     * chain ends in a parent that is not a View.
     */
    private LinearLayout findParentLinearLayout(View v) {
        ViewParent parent = v.getParent();
        if (parent != null) {
            if (parent instanceof LinearLayout) {
                return (LinearLayout)parent;
            } else if (parent instanceof View) {
                return findParentLinearLayout((View)parent);
            }
        }
        return null;
    }

    /**
     * The state list has three entries in order: not pressed, pressed, then an empty catch-all
     * set. The catch-all goes last because entries are matched in the order they were added.
     */
    private StateListDrawable createButtonBackground(String bgNormal, String bgPressed) {
        int pressed[] = {android.R.attr.state_pressed};
        int not_pressed[] = {-android.R.attr.state_pressed};

        StateListDrawable bg = new StateListDrawable();
        bg.addState(not_pressed, StringResources.loadDrawable(context, bgNormal, true));
        bg.addState(pressed, StringResources.loadDrawable(context, bgPressed, true));
        bg.addState(new int[0], StringResources.loadDrawable(context, bgNormal, false));

        return bg;
    }
}
