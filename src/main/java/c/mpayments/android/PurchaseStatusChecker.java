/*
 * Decides whether and how a payment can proceed on this device, returning an int code. The
 * constructor stores the API key and a weak context reference and builds four PaymentCondition
 * objects; checkStatus tests them in order, then sends the API key, the operator's MCC and MNC and
 * an access channel to a packages endpoint, making up to three attempts. The status string of the
 * parsed PriceList maps to a code, with 7 for an unrecognized status or for every attempt failing.
 */
package c.mpayments.android;

import android.content.Context;
import android.text.TextUtils;

import c.mpayments.android.condition.AccountCheck;
import c.mpayments.android.condition.ConnectivityCheck;
import c.mpayments.android.condition.ConnectivityCondition;
import c.mpayments.android.condition.DeviceCheck;
import c.mpayments.android.condition.PaymentCondition;
import c.mpayments.android.response.ResponseParser;
import c.mpayments.android.model.status.PriceList;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONException;

class PurchaseStatusChecker {
    private static final String ACCESS_CHANNEL_PARAM = "accesschannel";
    private static final String MCC_MNC_PARAM = "mccmnc";
    private static final String API_KEY_PARAM = "apikey";
    /**
     * Address for the status request; the three *_PARAM constants name the parameters added to it
     * in checkStatus.
     */
    private static final String PACKAGES_URL = "https://api.payments.example/api/payment/1_2/packages/";

    /**
     * Total number of requests made, counting the first, not retries after it.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * The API key provided by the app developer.
     */
    private String apiKey;
    /**
     * Weak, so this checker does not keep the context alive; get() returns null once the context
     * is collected, and that value is what HttpRequest then receives.
     */
    private WeakReference contextRef;

    // conditions that need to be met to start payment
    private PaymentCondition deviceCheck;
    private PaymentCondition accountCheck;
    private PaymentCondition connectivityCheck;
    private PaymentCondition simCheck;

    public PurchaseStatusChecker(String apiKey, Context context) {
        this.apiKey = apiKey;
        contextRef = new WeakReference(context);
        // The MCC and MNC sent below are read through DeviceInfo, which needs a context.
        new DeviceInfo().init(context);

        // checkStatus tests these four in the order connectivityCheck, accountCheck, simCheck,
        // deviceCheck.
        connectivityCheck = new ConnectivityCondition(context);
        accountCheck = new ConnectivityCheck(context);
        simCheck = new AccountCheck(context);
        deviceCheck = new DeviceCheck(context);
    }

    /**
     * Checks the local payment conditions, then asks the server for the payment status
     * of the current operator and maps it to a result code.
     */
    public int checkStatus() {
        // Codes 1 to 4 name the first local condition not met; later conditions are skipped and no
        // request is sent once one fails.
        if (!connectivityCheck.isMet()) {
            return 1;
        }
        if (!accountCheck.isMet()) {
            return 2;
        }
        if (!simCheck.isMet()) {
            return 3;
        }

        if (!deviceCheck.isMet()) {
            return 4;
        }

        // The connection and its parameters are built once, and execute is called again on the
        // same object on each attempt.
        HttpConnection connection = new HttpRequest((Context) contextRef.get(), PurchaseStatusChecker.PACKAGES_URL);
        // Mobile country code and mobile network code of the current operator
        String mcc_mnc = DeviceInfo.getMcc();
        String mnc = DeviceInfo.getMnc();

        Logger.debug("Sending parameters MCC=" + mcc_mnc + ", MNC=" + mnc, "PurchaseManager");

        // Add request and connect
        connection.addParameter(PurchaseStatusChecker.API_KEY_PARAM, apiKey);
        // MCC and MNC are joined without a separator, e.g. "123" and "45" give "12345".
        connection.addParameter(PurchaseStatusChecker.MCC_MNC_PARAM, mcc_mnc + mnc);
        connection.addParameter(PurchaseStatusChecker.ACCESS_CHANNEL_PARAM, "android");

        int attempt = 0;
        while (attempt < PurchaseStatusChecker.MAX_ATTEMPTS) {
            try {
                connection.execute(1);

                String response = connection.getResponse();
                // TextUtils.isEmpty is true for null as well as "", and either case moves on to
                // the next attempt.
                if (!TextUtils.isEmpty(response)) {
                    Logger.verbose(response);

                    PriceList tmpObject;
                    tmpObject = ResponseParser.parsePackages(response);
                    // A null parse result also falls through to the next attempt.
                    if (tmpObject != null) {
                        String status = tmpObject.getStatus();
                        Logger.debug("Received info with status: " + status, "PurchaseManager");
                        // Known statuses map to 0, 5, 6, 9 and 8, and the matching branch returns
                        // at once, ending the loop; a null status throws NullPointerException,
                        // which the generic catch logs before the next attempt.
                        if (status.equals(Constants.STATUS_ONE_TIME)) {
                            return 0;
                        } else if (status.equals(Constants.STATUS_SUBSCRIBE)) {
                            return 5;
                        } else if (status.equals(Constants.STATUS_UNSUBSCRIBE)) {
                            return 6;
                        } else if (status.equals(Constants.STATUS_NO_OTHER_PAYMENT)) {
                            return 9;
                        } else if (status.equals(Constants.STATUS_LLINK)) {
                            return 8;
                        } else {
                            return 7;
                        }
                    }
                }

            } catch (JSONException ex) {
                // Malformed JSON counts as a failed attempt and is followed by another try while
                // attempts remain.
                Logger.debug("Error during response parsing.", "PurchaseManager");
                Logger.error(ex);
            } catch (Exception ex) {
                // Matched by name to avoid a direct dependency on the class; no retry in this case
                if (ex.getClass().getSimpleName().equals("NetworkOnMainThreadException")) {
                    return 10;
                }

                Logger.debug("Unexpected exception.", "PurchaseManager");
                Logger.error(ex);
            }
            // Attempts are logged 1-based, e.g. "Try #1 (of 3) failed."
            Logger.debug("Try #" + (attempt + 1) + " (of " + PurchaseStatusChecker.MAX_ATTEMPTS + ") failed.", "PurchaseManager");
            ++attempt;
        }
        // Reached only after three failed attempts; it shares code 7 with an unrecognized status,
        // so callers cannot tell the two apart.
        return 7;
    }

}
