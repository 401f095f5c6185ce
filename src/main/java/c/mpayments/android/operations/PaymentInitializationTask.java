/*
 * Does the network work of payment initialization on the operation's background thread. It builds
 * a POST from the session's request, package offer, device MCC and MNC, and language, marks the
 * session inactive for listed MCCs, then sends it up to 50 times, 2000 ms apart, until a handled
 * status arrives. Results reach the owner's handler as empty messages: 1 logged as completed, 2 as
 * failed, 4 as canceled and 5 as show wait dialog. The request and the parsed response are stored
 * on the owner.
 */
package c.mpayments.android.operations;

import android.text.TextUtils;
import android.widget.Toast;

import c.mpayments.android.response.ResponseParser;
import c.mpayments.android.model.status.ErrorCode;
import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

import java.util.Locale;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class PaymentInitializationTask implements Runnable {

    final PaymentInitializationOperation owner;

    PaymentInitializationTask(PaymentInitializationOperation owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Starts the clock for the 10 s wait-dialog check made after each retry delay.
        owner.startTime = System.currentTimeMillis();
        Product packageOffer = owner.getSession().getPackageOffer();
        Locale locale = owner.getSession().getContext().getResources().getConfiguration().locale;
        if (TextUtils.isEmpty(locale.getLanguage())) {
            Logger.debug("Language string is empty. Falling back to default: 'EN'", "PaymentInitializationOperation");
        }
        String language = locale.getLanguage();
        String apiKey = owner.getSession().getRequest().getApiKey();
        String mcc = DeviceInfo.getMcc();
        String mnc = DeviceInfo.getMnc();
        String priceId = packageOffer.getPriceId().toString();
        String country = packageOffer.getCountry();
        String wallet = packageOffer.getWallet();
        String paymentType = packageOffer.getPaymentType();
        // Upper-casing uses the English locale so the result does not depend on device case rules,
        // e.g. 'de' becomes 'DE'; an empty language becomes 'EN'.
        String deviceLanguage = (TextUtils.isEmpty(language)) ? "EN" : language.toUpperCase(Locale.ENGLISH);
        // A language set in StringResources overrides the device language.
        String uiLanguage = TextUtils.isEmpty(StringResources.language) ? deviceLanguage : StringResources.language;
        String clientId = owner.getSession().getRequest().getClientId();
        String accessChannel = "ANDROID";
        // The session id is sent as the phone number; when it is null the operator is sent instead
        // as MCC and MNC joined, e.g. '310' and '260' give '310260'.
        String msisdn = owner.getSession().getSessionId();
        owner.httpRequest = new HttpRequest(owner.getSession().getContext(), "https://api.examplepay.example/api/payment/1_2/transaction/");
        owner.httpRequest.addParameter("apikey", apiKey);
        if (msisdn == null) {
            owner.httpRequest.addParameter("mccmnc", mcc + mnc);
        } else {
            // Normalization can return null, which ends the task with the failed message before
            // any request is sent.
            msisdn = GeneralUtils.normalizePhone(msisdn);
            if (msisdn == null) {
                String msg = "There is no prefix for mcc: '" + mcc + "'. Sending 'OPERATION_FAILED' message.";
                Logger.debug(msg, "PaymentInitializationOperation");
                owner.handler.sendEmptyMessage(2);
                owner.getSession().getErrorResponse().setStatus("");
                return;
            }
            owner.httpRequest.addParameter("msisdn", msisdn);
        }
        owner.httpRequest.addParameter("priceid", priceId);
        owner.httpRequest.addParameter("language", uiLanguage);
        owner.httpRequest.addParameter("clientid", clientId);
        owner.httpRequest.addParameter("accesschannel", accessChannel);
        owner.httpRequest.addParameter("paymenttype", paymentType);
        // Country and wallet are added only for the 'wallet' payment type.
        if ("wallet".equals(packageOffer.getPaymentType())) {
            owner.httpRequest.addParameter("country", country);
            owner.httpRequest.addParameter("wallet", wallet);
        }
        try {
            // The resource holds comma-separated MCCs; each entry is trimmed and compared ignoring
            // case, so an entry ' 280' matches a device MCC of '280' and sets the session
            // inactive.
            String mccSilentBillingList = StringResources.getString(owner.getSession().getContext(), "mcc_silent_billing");
            String silentBillingMccs = String.format(mccSilentBillingList);
            for (String m : silentBillingMccs.split(",")) {
                if (mcc.equalsIgnoreCase(m.trim())) {
                    Logger.debug("Confirmation dialog will be showed for MCC=\"" + m + "\"", "PaymentInitializationOperation");
                    owner.getSession().setActive(false);
                }
            }
        } catch (Exception e) {
            // Any exception while reading or splitting the resource falls back to the four MCCs
            // checked below.
            Logger.debug("Cannot load mcc silent billing list from resource. It will be done from code", "PaymentInitializationOperation");
            if (mcc.equalsIgnoreCase("202") || mcc.equalsIgnoreCase("280") || mcc.equalsIgnoreCase("208") || mcc.equalsIgnoreCase("214")) {
                owner.getSession().setActive(false);
            }
        }
        // the api key is masked so it does not end up in the log
        Logger.debug(String.format("Sending parameters '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s'.", new Object[]{"apikey", "***", "mccmnc", mcc + mnc, "priceid", priceId, "language", uiLanguage, "clientid", clientId, "accesschannel", accessChannel, "msisdn", msisdn}), "PaymentInitializationOperation");
        // Each pass POSTs once; an empty body, an unparsable response, a PENDING status, a status
        // not handled below, or any exception falls through to the retry delay, so only a handled
        // status, an interrupt or 50 passes end the loop.
        for (int i = 0; i < 50; i++) {
            try {
                owner.httpRequest.setMethod(HttpRequest.POST);
                String response = owner.httpRequest.execute();
                if (!TextUtils.isEmpty(response)) {
                    Logger.debug(response);
                    owner.paymentInitialization = ResponseParser.parseErrorResponse(response);
                    if (owner.paymentInitialization != null) {
                        Logger.debug("Received paymentInitialization with status '" + owner.paymentInitialization.getStatus() + "'", "PaymentInitializationOperation");
                        // Checked only after a parsed response; the task then returns with the
                        // canceled message without looking at the status.
                        if (Thread.interrupted()) {
                            Logger.debug("Thread interrupted.", "PaymentInitializationOperation");
                            Logger.debug("Sending 'OPERATION_CANCELED' message.", "PaymentInitializationOperation");
                            owner.handler.sendEmptyMessage(4);
                            return;
                        }
                        // SUCCESS counts as completed only with a non-empty message, which is
                        // stored on the session as its last message.
                        if (owner.paymentInitialization.getStatus().equals(Constants.STATUS_SUCCESS)) {
                            if (TextUtils.isEmpty(owner.paymentInitialization.getMessage())) {
                                Logger.debug("Sending 'OPERATION_FAILED' message.", "PaymentInitializationOperation");
                                owner.handler.sendEmptyMessage(2);
                                return;
                            }
                            owner.getSession().setLastMessage(owner.paymentInitialization.getMessage());
                            Logger.debug("Sending 'OPERATION_COMPLETED' message.", "PaymentInitializationOperation");
                            owner.handler.sendEmptyMessage(1);
                            return;
                        } else if (!owner.paymentInitialization.getStatus().equals(Constants.STATUS_PENDING)) {
                            // Each of these statuses ends the task as failed with no further
                            // retries.
                            if (owner.paymentInitialization.getStatus().equals(Constants.STATUS_FAILED) || owner.paymentInitialization.getStatus().equals(Constants.STATUS_REJECTED) || owner.paymentInitialization.getStatus().equals(Constants.STATUS_DENIED) || owner.paymentInitialization.getStatus().equals(Constants.STATUS_BLOCKED) || owner.paymentInitialization.getStatus().equals(Constants.STATUS_INVALID_REQUEST) || owner.paymentInitialization.getStatus().equals(Constants.STATUS_UNSUPPORTED) || owner.paymentInitialization.getStatus().equals(Constants.STATUS_ERROR) || owner.paymentInitialization.getStatus().equals(Constants.STATUS_CANCELED) || owner.paymentInitialization.getStatus().equals(Constants.STATUS_EXPIRED)) {
                                Logger.debug("Sending 'OPERATION_FAILED' message.", "PaymentInitializationOperation");
                                owner.handler.sendEmptyMessage(2);
                                return;
                            } else if (owner.paymentInitialization.getStatus().equals(Constants.STATUS_MSISDN_REQUIRED)) {
                                Logger.debug(ErrorCode.MSISDN_REQUERED.getDescription(), "PaymentInitializationOperation");
                                owner.handler.sendEmptyMessage(2);
                                return;
                            } else if (owner.paymentInitialization.getStatus().equals(Constants.STATUS_INVALID_MSISDN)) {
                                Logger.debug(ErrorCode.INVALID_MSISDN.getDescription(), "PaymentInitializationOperation");
                                // The toast is shown on the handler's thread; the task thread has no looper.
                                owner.handler.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(owner.getSession().getContext(), StringResources.getString(owner.getSession().getContext(), "invalid_phone_number"), Toast.LENGTH_LONG).show();
                                    }
                                });
                                // Sent after the toast runnable was posted, so on the same handler
                                // the toast runs before the failure message is handled.
                                owner.handler.sendEmptyMessage(2);
                                return;
                            }
                        }
                    }
                }
            } catch (SSLException e2) {
                // Exceptions are only logged and the loop goes on to the delay, so a network or
                // parse error costs one attempt rather than ending the task.
                Logger.debug("Error during executing SSL request.", "PaymentInitializationOperation");
                e2.printStackTrace();
            } catch (JSONException e3) {
                Logger.debug("Exception ocurred when parsing response.", "PaymentInitializationOperation");
                e3.printStackTrace();
            } catch (Exception e4) {
                Logger.debug("Exception occured when communicating with Examplepay server.", "PaymentInitializationOperation");
                e4.printStackTrace();
            }
            Logger.debug("Try #" + (i + 1) + " failed. Retrying after " + 2000 + "ms...", "PaymentInitializationOperation");
            try {
                // An interrupt from stop during this sleep ends the task with the canceled
                // message.
                Thread.sleep(2000);
            } catch (InterruptedException e5) {
                Logger.debug("Wait interrupted.", "PaymentInitializationOperation");
                Logger.debug("Sending 'OPERATION_CANCELED' message.", "PaymentInitializationOperation");
                owner.handler.sendEmptyMessage(4);
                return;
            }
            // With fast requests the 10000 ms threshold is passed after about five 2000 ms delays;
            // the message then repeats on each later pass until waitDialogRef is set.
            if (System.currentTimeMillis() - owner.startTime >= 10000 && owner.waitDialogRef == null) {
                Logger.debug("Wait time (10000ms) exceeded.", "PaymentInitializationOperation");
                Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", "PaymentInitializationOperation");
                owner.handler.sendEmptyMessage(5);
            }
        }
        // Reached after 50 passes, which include at least 100 s of delays, and ends with the
        // failed message.
        Logger.debug("Reached MAX_RETRY_COUNT (50)", "PaymentInitializationOperation");
        Logger.debug("Sending 'OPERATION_FAILED' message.", "PaymentInitializationOperation");
        owner.handler.sendEmptyMessage(2);
    }
}
