/*
 * Shows a cancelable dialog holding a white, divider-less list of strings, optionally topped by a
 * two-button row that switches between a mobile list and a wallet list. The constructor builds the
 * whole view tree once, and setItems then refills the one shared adapter and decides which list
 * and whether the tab row are shown. selectedTab records which list is currently in the adapter
 * and is read back through getSelectedTab. Right-to-left mode comes from the string resource
 * right_to_left and, from Honeycomb on, also moves the list's scrollbar to the left.
 */
package c.mpayments.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.StringResources;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {
    ListView listView;
    private Button mobileButton = null;
    private Button walletButton = null;
    Context context;
    private int sdkVersion;
    private boolean rightToLeft = false;
    private LinearLayout tabLayout;
    /**
     * These are the last lists passed to setItems, stored as given, and either may be null; in
     * this class only setItems reads them.
     */
    List mobileItems;
    List walletItems;
    DropdownAdapter adapter;
    /**
     * This is 0 while the mobile list fills the adapter and 1 while the wallet list does; setItems
     * sets it.
     */
    int selectedTab = 0;

    /**
     * Both tab listeners are built with this dialog, so they can reach its fields.
     */
    private View.OnClickListener mobileClickListener = new MobileClickListener(this);
    private View.OnClickListener walletClickListener = new WalletClickListener(this);


    public ListDialog(Context context) {
        super(context);
        this.context = context;
        // The literal is the receiver, so a null resource value yields false rather than throwing.
        rightToLeft = "true".equalsIgnoreCase(StringResources.getString(context, "right_to_left"));        
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        this.getWindow().getDecorView()
                .setBackgroundResource(android.R.color.transparent);

        LinearLayout root = DialogLayoutFactory.createRootLayout(context);

        root.setBackgroundDrawable(StringResources.getDrawable(context, "dropdown_list_bg"));
        
        tabLayout = new LinearLayout(context);
        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tabLayout.setId(6);
        tabLayout.setLayoutParams(tabLayoutParams);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);


        // One LayoutParams object is shared by both tab buttons, and their equal weights of 10
        // split the row evenly.
        LinearLayout.LayoutParams dialogButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        mobileButton = new Button(context);
        mobileButton.setLayoutParams(dialogButtonParams);
        mobileButton.setText("Mobile");
        mobileButton.setBackgroundDrawable(createButtonBackground("left_btn", "full_btn_pressed"));
        mobileButton.setTextColor(Color.WHITE);
        mobileButton.setId(198001508);
        mobileButton.setOnClickListener(mobileClickListener);

        walletButton = new Button(context);
        walletButton.setLayoutParams(dialogButtonParams);
        walletButton.setText("Wallet");
        walletButton.setBackgroundDrawable(createButtonBackground("right_btn", "right_btn_pressed"));
        walletButton.setTextColor(Color.WHITE);
        walletButton.setId(198001509);
        walletButton.setOnClickListener(walletClickListener);

        tabLayout.addView(mobileButton);
        tabLayout.addView(walletButton);
        // The tab row stays hidden until setItems finds both lists non-empty.
        tabLayout.setVisibility(View.GONE);

        listView = new ListView(context);
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listViewParams.setMargins(0, 0, 0, 0);
        listView.setLayoutParams(listViewParams);
        listView.setBackgroundResource(android.R.color.white);
        listView.setDivider(null);
        listView.setCacheColorHint(android.graphics.Color.WHITE);
        // A transparent selector gives tapped rows no highlight. The white cache hint
        // matches the list background.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setPadding(0, 0, 0, 0);
        // The adapter starts empty and is kept for the dialog's life; setItems only clears and
        // refills it.
        List items = new ArrayList<String>();
        adapter = new DropdownAdapter(context, items);
        listView.setAdapter(adapter);

        // The scrollbar moves only from Honeycomb on, and only in right-to-left mode.
        if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB && rightToLeft)
            GeneralUtils.setScrollbarLeft(listView);

        root.addView(tabLayout); 
        root.addView(listView);
        this.setContentView(root);
        this.setCancelable(true);
    }

    /**
     * This is the single-list form: with no wallet list the tab row is always hidden, and
     * selectedTab becomes 0 when items is non-empty.
     */
    public void setItems(List items, AdapterView.OnItemClickListener onItemClickListener) {
        setItems(items, null, onItemClickListener);
    }


    /**
     * The mobile list wins when non-empty (tab 0), otherwise the wallet list (tab 1). If neither
     * has items, selectedTab keeps its previous value and mobileItems is shown, so it must then be
     * non-null. Elements must be Strings, or the loop throws ClassCastException.
     */
    public void setItems(List mobileItems, List walletItems, AdapterView.OnItemClickListener onItemClickListener) {
        this.mobileItems = mobileItems;
        this.walletItems = walletItems;
        List items = mobileItems;
        if(mobileItems!=null && mobileItems.size()>0) {
            selectedTab = 0;
            items = mobileItems;
        }
        else if(walletItems!=null && walletItems.size()>0) {
            selectedTab = 1;
            items = walletItems;
        }

        // For example, mobile ["x"] with wallet ["y"] shows the tabs and the mobile list, while an
        // empty mobile list with wallet ["a","b"] hides the tabs, sets selectedTab to 1 and lists
        // a and b.
        if(mobileItems!=null && mobileItems.size()>0 && walletItems!=null && walletItems.size()>0){
            tabLayout.setVisibility(View.VISIBLE);
        }
        else {
            tabLayout.setVisibility(View.GONE);
        }
        
        // Clearing first keeps rows from an earlier call from piling up, and notifyDataSetChanged
        // then redraws once after all the adds.
        adapter.clear();
        for(String item : (List<String>) items)
            adapter.add(item);
        adapter.notifyDataSetChanged();
        
        // The listener is replaced on each call, and the positions it receives index into
        // whichever list was just loaded, which getSelectedTab identifies.
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * State sets are matched in the order they are added, so the empty catch-all set goes last;
     * placed first, it would match every state and hide the pressed image.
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

    public int getSelectedTab(){
        return selectedTab;
    }
}
