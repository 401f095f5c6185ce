/*
 * Hosts one payment flow at a time: onCreate reads a flow value and a PurchaseRequest from the
 * launching intent, builds the matching PaymentService, registers itself as that service's
 * listener and starts it. The activity forwards pause, resume and destroy to the running service
 * and hands the service across configuration changes through onRetainNonConfigurationInstance,
 * then re-attaches itself as listener. When the service reports a final result, the activity stops
 * the service, finishes itself and relays the result to the listener held by PurchaseManager or
 * SubscriptionManager, chosen by the intent's flow value. Most flows first start a background
 * refresh of country-specific resources, at most once a day per country.
 */
package c.mpayments.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import c.mpayments.android.flow.PurchaseController;
import c.mpayments.android.flow.PaymentService;
import c.mpayments.android.flow.OneTimePaymentService;
import c.mpayments.android.flow.SubscriptionPaymentService;
import c.mpayments.android.flow.UnsubscribeService;
import c.mpayments.android.util.CountryCodes;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.util.Date;

public class BillingActivity extends Activity implements PurchaseListener, UnsubscribeListener {

    public final static String TAG = "BillingActivity";
    /**
     * Also used as the intent extra key under which onCreate reads the PurchaseRequest parcelable.
     */
    public final static String PURCHASE_REQUEST_ACTION = "c.mpayments.android.PURCHASE_REQUEST";
    /**
     * Intent extra holding one FLOW_ value; getIntExtra returns -1 when it is absent, and in the
     * result callbacks any value other than the three one-time flows routes to
     * SubscriptionManager.
     */
    public final static String EXTRA_PURCHASE_FLOW = "c.mpayments.android.PURCHASE_FLOW";
    /**
     * The single-bit values 1, 2, 4 and 8 are each matched as a separate case in onCreate's
     * switch.
     */
    public final static int FLOW_ONE_TIME_PAYMENT = (1 << 0);
    public final static int FLOW_OFFLINE_ONE_TIME_PAYMENT = (1 << 1);
    public final static int FLOW_CHECK_PENDING_PURCHASE = (1 << 2);
    public final static int FLOW_CHECK_PENDING_SUBSCRIPTION = (1 << 3);
    /**
     * 1 | 2 | 4 | 8 = 15, which differs from every single-bit flow, so the switch matches it as
     * its own exact case rather than testing bits.
     */
    public final static int FLOW_SUBSCRIBE = FLOW_ONE_TIME_PAYMENT | FLOW_OFFLINE_ONE_TIME_PAYMENT
            | FLOW_CHECK_PENDING_PURCHASE | FLOW_CHECK_PENDING_SUBSCRIPTION;
    /**
     * Value 32, distinct from every other flow constant.
     */
    public final static int FLOW_UNSUBSCRIBE = (1 << 5);

    final static int MAX_RETRIES = 5;
    private final static int TIMEOUT_MS = 2000;

    public static String mcc = null;
    public static String mnc = null;

    // Currently running payment flow
    private PaymentService flow = null;

    String LOCALIZATION_PATH = "/localization/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("BillingActivity.onCreate()");
        super.onCreate(savedInstanceState);
        // Keep the screen on while the payment window is open
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Checking if it is a configuration change, if yes - do not start a new
        // payment treatment. Use the previous one instead and retrieve it.
        if (getLastNonConfigurationInstance() != null) {
            // Flow was retained across the configuration change
            flow = (PaymentService) getLastNonConfigurationInstance();

            // Re-attach listeners and notify it about the change
            if (flow instanceof OneTimePaymentService) {
                ((OneTimePaymentService) flow).setListener(this);
            }
            // These are separate ifs, not else-if, so a service that is an instance of several of
            // these types gets each matching setter; re-attaching is needed because the retained
            // service's listeners still refer to the previous activity instance.
            if (flow instanceof SubscriptionPaymentService) {
                ((SubscriptionPaymentService) flow).setListener(this);
            }
            if (flow instanceof UnsubscribeService) {
                ((UnsubscribeService) flow).setUnsubscribeListener(this);
            }
            if (flow instanceof PurchaseController) {
                ((PurchaseController) flow).setPurchaseListener(this);
            }
            // Runs after the listeners are re-attached, so any callback the service makes during
            // this call reaches the new activity.
            flow.onConfigurationChanged(this);
        } else {
            // Choosing flow treatment according to request received
            int requestFlow = this.getIntent().getIntExtra(BillingActivity.EXTRA_PURCHASE_FLOW, -1);
            // getParcelableExtra returns null when the extra is absent, and the result is passed
            // as is to startPurchase.
            PurchaseRequest request = (PurchaseRequest) this.getIntent().getParcelableExtra(BillingActivity.PURCHASE_REQUEST_ACTION);
            // Every case except the offline one-time flow calls updateResourcesIfNeeded before
            // building its service.
            switch (requestFlow) {
                case FLOW_ONE_TIME_PAYMENT:
                    Logger.debug("Flow - FLOW_ONE_TIME_PAYMENT", TAG);
                    updateResourcesIfNeeded();
                    flow = new OneTimePaymentService(this);
                    ((OneTimePaymentService) flow).setListener(this);
                    break;
                case FLOW_OFFLINE_ONE_TIME_PAYMENT:
                    Logger.debug("Flow - FLOW_OFFLINE_ONE_TIME_PAYMENT", TAG);
                    flow = new PurchaseController(this);
                    ((PurchaseController) flow).setPurchaseListener(this);
                    break;
                case FLOW_CHECK_PENDING_PURCHASE:
                    Logger.debug("Flow - FLOW_CHECK_PENDING_PURCHASE_TRANSACTION", TAG);
                    updateResourcesIfNeeded();

                    flow = new OneTimePaymentService(this);
                    ((OneTimePaymentService) flow).setListener(this);

                    ((OneTimePaymentService) flow).checkPreviousTransaction();
                    // Returning here skips the startPurchase call after the switch: the
                    // pending-check flows call checkPreviousTransaction on the new service instead
                    // of starting a new purchase.
                    return;
                case FLOW_CHECK_PENDING_SUBSCRIPTION:
                    Logger.debug("Flow - FLOW_CHECK_PENDING_SUBSCRIPTION_TRANSACTION", TAG);
                    updateResourcesIfNeeded();

                    flow = new SubscriptionPaymentService(this);
                    ((SubscriptionPaymentService) flow).setListener(this);

                    ((SubscriptionPaymentService) flow).checkPreviousTransaction();
                    // Same early return as the pending-purchase case, with a subscription service.
                    return;
                case FLOW_SUBSCRIBE:
                    Logger.debug("Flow - FLOW_SUBSCRIBE", TAG);
                    updateResourcesIfNeeded();
                    flow = new SubscriptionPaymentService(this);
                    ((SubscriptionPaymentService) flow).setListener(this);
                    break;
                case FLOW_UNSUBSCRIBE:
                    Logger.debug("Flow - FLOW_UNSUBSCRIBE", TAG);
                    updateResourcesIfNeeded();
                    flow = new UnsubscribeService(this);
                    ((UnsubscribeService) flow).setUnsubscribeListener(this);
                    break;
            }

            // Start the selected flow with the received request
            flow.startPurchase(request);
        }
    }

    @Override
    protected void onPause() {
        Logger.debug("BillingActivity.onPause()");
        // Each lifecycle forward checks flow for null before calling the service.
        if (flow != null) {
            flow.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("BillingActivity.onDestroy()");
        if (flow != null) {
            // During a configuration change this runs after onRetainNonConfigurationInstance has
            // handed the service over, so the retained service gets onDestroy for the old activity
            // and then onConfigurationChanged from the new one.
            flow.onDestroy(this);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Logger.debug("BillingActivity.onResume()");

        if (flow != null) {
            flow.onResume(this);
        }
        super.onResume();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Logger.debug("BillingActivity.onRetainNonConfigurationInstance()");
        // The returned service is what getLastNonConfigurationInstance gives back in the next
        // onCreate; a null flow there makes the next onCreate start a fresh flow from the intent.
        return flow;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("onConfigurationChanged called", TAG);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Picks a country code and starts a ResourceUpdater thread for it unless that country's stored
     * timestamp is under a day old; the country comes from StringResources.countryOverride when
     * non-empty, else from the MCC through CountryCodes, else from the device locale.
     */
    private void updateResourcesIfNeeded() {
        DeviceInfo deviceInfo = new DeviceInfo();
        // DeviceInfo is initialized with this context before its static getMcc is read.
        deviceInfo.init(this);
        // Integer.parseInt throws NumberFormatException if the MCC string is not a decimal
        // integer.
        String countryCode = TextUtils.isEmpty(StringResources.countryOverride) ? CountryCodes.getCountryForMcc(Integer.parseInt(DeviceInfo.getMcc())) : StringResources.countryOverride;
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = this.getResources().getConfiguration().locale.getCountry();
        }

        // Entries for every country share one private preferences file; for a country code "FR"
        // the keys are "resources-FR" and "resources-timestamp-FR".
        SharedPreferences preferences = getSharedPreferences("c.mpayments.android.updated_resources", MODE_PRIVATE);
        String resourcesKey = "resources-" + countryCode;
        String lastUpdateKey = "resources-timestamp-" + countryCode;
        // A missing timestamp reads as 0, so a country never refreshed always passes the age
        // check.
        long lastUpdateTs = preferences.getLong(lastUpdateKey, 0);
        // Resources are refreshed at most once a day
        if (System.currentTimeMillis() - lastUpdateTs < 86400000L) {
            Logger.debug("Resources for locale: '" + countryCode + "' don't need to be updated. Last update performed on: " + new Date(lastUpdateTs).toString(), TAG);
            return;
        }

        // The update runs on a new thread so onCreate does not block on it; the updater receives
        // the preferences and both keys, and nothing here waits for it.
        Thread thread = new Thread(new ResourceUpdater(this, countryCode, preferences, resourcesKey, lastUpdateKey));
        thread.start();
    }

    /* Listener to handle purchases on all flows */
    @Override
    public void onPurchaseCanceled(PurchaseResponse data) {
        Logger.debug("BillingActivity.onPurchaseCanceled()");
        // The service is stopped and the activity finished before the app's listener is told, so
        // the activity is already finishing when that callback runs.
        flow.stop();
        finish();
        int requestFlow = this.getIntent().getIntExtra(BillingActivity.EXTRA_PURCHASE_FLOW, -1);
        PurchaseListener listener = null;
        // The three one-time flows report to PurchaseManager's listener; any other value,
        // including subscribe, pending subscription, unsubscribe and the absent value -1, reports
        // to SubscriptionManager's.
        if (requestFlow == FLOW_ONE_TIME_PAYMENT || requestFlow == FLOW_CHECK_PENDING_PURCHASE || requestFlow == FLOW_OFFLINE_ONE_TIME_PAYMENT) {
            listener = PurchaseManager.getPurchaseListener();
        } else {
            listener = SubscriptionManager.getPurchaseListener();
        }
        // A listener that was never registered is null, and the result is then not relayed.
        if (listener != null) {
            listener.onPurchaseCanceled(data);
        }
    }

    /**
     * Same stop, finish and routing order as onPurchaseCanceled, relaying a success.
     */
    @Override
    public void onPurchaseSuccess(PurchaseResponse data) {
        Logger.debug("BillingActivity.onPurchaseSuccess()");
        flow.stop();
        finish();
        int requestFlow = this.getIntent().getIntExtra(BillingActivity.EXTRA_PURCHASE_FLOW, -1);
        PurchaseListener listener = null;
        if (requestFlow == FLOW_ONE_TIME_PAYMENT || requestFlow == FLOW_CHECK_PENDING_PURCHASE || requestFlow == FLOW_OFFLINE_ONE_TIME_PAYMENT) {
            listener = PurchaseManager.getPurchaseListener();
        } else {
            listener = SubscriptionManager.getPurchaseListener();
        }
        if (listener != null) {
            listener.onPurchaseSuccess(data);
        }

    }

    /**
     * Same stop, finish and routing order as onPurchaseCanceled, relaying a failure.
     */
    @Override
    public void onPurchaseFailed(PurchaseResponse data) {
        Logger.debug("BillingActivity.onPurchaseFailed()");
        flow.stop();
        finish();
        int requestFlow = this.getIntent().getIntExtra(BillingActivity.EXTRA_PURCHASE_FLOW, -1);
        PurchaseListener listener = null;
        if (requestFlow == FLOW_ONE_TIME_PAYMENT || requestFlow == FLOW_CHECK_PENDING_PURCHASE || requestFlow == FLOW_OFFLINE_ONE_TIME_PAYMENT) {
            listener = PurchaseManager.getPurchaseListener();
        } else {
            listener = SubscriptionManager.getPurchaseListener();
        }
        if (listener != null) {
            listener.onPurchaseFailed(data);
        }
    }

    @Override
    public void onPurchasePending(PurchaseResponse data) {
        // Unlike the final results, a pending result neither stops the service nor finishes the
        // activity, so the flow stays active.
        Logger.debug("BillingActivity.onPurchasePending()");
        int requestFlow = this.getIntent().getIntExtra(BillingActivity.EXTRA_PURCHASE_FLOW, -1);
        PurchaseListener listener = null;
        if (requestFlow == FLOW_ONE_TIME_PAYMENT || requestFlow == FLOW_CHECK_PENDING_PURCHASE || requestFlow == FLOW_OFFLINE_ONE_TIME_PAYMENT) {
            listener = PurchaseManager.getPurchaseListener();
        } else {
            listener = SubscriptionManager.getPurchaseListener();
        }
        if (listener != null) {
            listener.onPurchasePending(data);
        }
    }

    /**
     * Unsubscribe results go to SubscriptionManager's unsubscribe listener whatever the intent's
     * flow value; the getter is called once for the null check and again for the call.
     */
    @Override
    public void onUnsubscribeSuccess() {
        Logger.debug("BillingActivity.onUnsubscribeSuccess()");
        flow.stop();
        finish();
        if (SubscriptionManager.getUnsubscribeListener() != null) {
            SubscriptionManager.getUnsubscribeListener().onUnsubscribeSuccess();
        }
    }

    @Override
    public void onUnsubscribeCanceled() {
        Logger.debug("BillingActivity.onUnsubscribeCanceled()");
        flow.stop();
        finish();
        if (SubscriptionManager.getUnsubscribeListener() != null) {
            SubscriptionManager.getUnsubscribeListener().onUnsubscribeCanceled();
        }
    }

    @Override
    public void onUnsubscribeFailed(int failedCode) {
        // failedCode is relayed unchanged to the app's listener.
        Logger.debug("BillingActivity.onUnsubscribeFailed()");
        flow.stop();
        finish();
        if (SubscriptionManager.getUnsubscribeListener() != null) {
            SubscriptionManager.getUnsubscribeListener().onUnsubscribeFailed(failedCode);
        }
    }
}
