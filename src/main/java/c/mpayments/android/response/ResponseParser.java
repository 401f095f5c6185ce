/*
 * Turns JSON strings from the payment service into model objects: price lists, subscription info,
 * transaction results, flow responses, status instructions and error responses. Each public parse
 * method returns null for null or empty input and builds an org.json object, which throws
 * JSONException on malformed text. It then copies only the keys that are present, so absent keys
 * leave the model's defaults. parsePackages, parseSubscription, parseStatusResponse,
 * parseErrorResponse and parsePrices throw JSONException when their required keys are missing,
 * while parsePaymentResult and parseFlowResponse accept any object. Package and price entries go
 * through parseOffer; parsePackages splits them into wallet and other lists sorted by
 * OfferComparator, and parsePrices selects one operator's prices by MCC and MNC.
 */
package c.mpayments.android.response;

import android.text.TextUtils;

import c.mpayments.android.model.status.FlowResponse;
import c.mpayments.android.model.status.ErrorResponse;
import c.mpayments.android.model.status.PaymentInstruction;
import c.mpayments.android.model.status.PriceList;
import c.mpayments.android.model.status.Product;
import c.mpayments.android.model.status.SubscriptionInfo;
import c.mpayments.android.model.status.SubscriptionInterval;
import c.mpayments.android.model.status.TransactionResponse;
import c.mpayments.android.util.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    /**
     * JSON key names. Several come in two spellings (transactionid/transactionId, apikey/apiKey,
     * shortcode/shortCode), and each parser reads the spelling its response carries, so swapping
     * one constant for its twin silently drops that field.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_PACKAGES = "packages";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_ITEM = "item";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SESSION_STATUS = "sessionStatus";
    private static final String KEY_MERCHANT = "merchant";
    private static final String KEY_SUPPORT = "support";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_INTERVALS = "intervals";
    private static final String KEY_ID = "id";
    private static final String KEY_UNIT = "unit";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_PRICE = "price";
    private static final String KEY_OPERATOR_CODE = "operatorCode";
    private static final String KEY_OPERATOR_NAME = "operatorName";
    private static final String KEY_TYPE = "type";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_URL = "url";
    private static final String KEY_URL_REDIRECT = "urlRedirect";
    private static final String KEY_FLOW = "flow";
    private static final String KEY_SHORT_CODE = "shortCode";
    private static final String KEY_SMS_BODY = "smsBody";
    private static final String KEY_MT_SHORT_CODE = "mtShortCode";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ERROR_MESSAGE = "errorMessage";
    private static final String KEY_MCC = "mcc";
    private static final String KEY_MNC = "mnc";
    private static final String KEY_TRANSACTION_ID_LOWER = "transactionid";
    private static final String KEY_TRANSACTION_ID = "transactionId";
    private static final String KEY_API_KEY_LOWER = "apikey";
    private static final String KEY_API_KEY = "apiKey";
    private static final String KEY_ACTION = "action";
    private static final String KEY_CURRENCY_SIGN = "currencySign";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final String KEY_PARAMS = "params";
    private static final String KEY_SERVICE_NAME = "serviceName";
    private static final String KEY_MERCHANT_NAME = "merchantName";
    private static final String KEY_COUNTRIES = "countries";
    private static final String KEY_MCCS = "mccs";
    private static final String KEY_MNOS = "mnos";
    private static final String KEY_MNCS = "mncs";
    private static final String KEY_PRICES = "prices";
    private static final String KEY_BILLING_TYPE = "billingType";
    private static final String KEY_KEYWORD = "keyword";
    private static final String KEY_SHORTCODE = "shortcode";

    /**
     * Builds one Product from a package or price entry. The numeric fields id, amount and price
     * are read only when the key is present and not JSON null, because getInt and getDouble throw
     * on a null value. Some string fields such as unit, currency, billingType and keyword are read
     * whenever the key exists, with no null check.
     */
    private static Product parseOffer(JSONObject packageObject) throws JSONException {
        if (packageObject == null) {
            return null;
        }
        Product offer = new Product();
        if (packageObject.has(KEY_ID) && !packageObject.isNull(KEY_ID)) {
            offer.setId(packageObject.getInt(KEY_ID));
        }
        if (packageObject.has(KEY_UNIT)) {
            offer.setUnit(packageObject.getString(KEY_UNIT));
        }
        if (packageObject.has(KEY_AMOUNT) && !packageObject.isNull(KEY_AMOUNT)) {
            offer.setAmount(packageObject.getInt(KEY_AMOUNT));
        }
        if (packageObject.has(KEY_PRICE) && !packageObject.isNull(KEY_PRICE)) {
            offer.setPrice(packageObject.getDouble(KEY_PRICE));
        }
        if (packageObject.has(KEY_CURRENCY)) {
            offer.setCurrency(packageObject.getString(KEY_CURRENCY));
        }
        if (packageObject.has(KEY_BILLING_TYPE)) {
            offer.setBillingType(packageObject.getString(KEY_BILLING_TYPE));
        }
        if (packageObject.has(KEY_KEYWORD)) {
            offer.setKeyword(packageObject.getString(KEY_KEYWORD));
        }
        if (packageObject.has(KEY_SHORTCODE)) {
            offer.setShortCode(packageObject.getString(KEY_SHORTCODE));
        }
        // Runs after the lowercase shortcode check, so when both keys exist and shortCode is not
        // null, the camel-case value overwrites the other.
        if (packageObject.has(KEY_SHORT_CODE) && !packageObject.isNull(KEY_SHORT_CODE)) {
            offer.setShortCode(packageObject.getString(KEY_SHORT_CODE));
        }

        if (packageObject.has(KEY_OPERATOR_CODE) && !packageObject.isNull(KEY_OPERATOR_CODE)) {
            offer.setOperatorCode(packageObject.getString(KEY_OPERATOR_CODE));
        }
        if (packageObject.has(KEY_OPERATOR_NAME) && !packageObject.isNull(KEY_OPERATOR_NAME)) {
            offer.setOperatorName(packageObject.getString(KEY_OPERATOR_NAME));
        }
        if (packageObject.has(KEY_CURRENCY_SIGN) && !packageObject.isNull(KEY_CURRENCY_SIGN)) {
            offer.setCurrencySign(packageObject.getString(KEY_CURRENCY_SIGN));
        }
        // Lower-casing with Locale.US keeps the result independent of the device locale (for
        // example Turkish dotted-i rules), so "Wallet" becomes "wallet" and matches the check in
        // parsePackages. A missing or null type becomes "mobile".
        if (packageObject.has(KEY_TYPE) && !packageObject.isNull(KEY_TYPE)) {
            offer.setType(packageObject.getString(KEY_TYPE).toLowerCase(Locale.US));
        } else {
            offer.setType("mobile");
        }
        if (packageObject.has(KEY_COUNTRY) && !packageObject.isNull(KEY_COUNTRY)) {
            offer.setCountry(packageObject.getString(KEY_COUNTRY));
        }

        return offer;
    }

    /**
     * Requires a top-level status key; without it the method throws JSONException. The name, item,
     * merchant, support, uuid and packages fields are filled only when status equals
     * STATUS_PACKAGES_OK. Any other status returns a PriceList that carries only the status.
     */
    public static PriceList parsePackages(String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        PriceList serviceInfo = new PriceList();
        JSONObject resultObject = new JSONObject(data);
        if (resultObject.has(KEY_STATUS)) {
            serviceInfo.setStatus(resultObject.getString(KEY_STATUS));
            if (serviceInfo.getStatus().equals(Constants.STATUS_PACKAGES_OK)) {

                Comparator<Product> offerComparator = new OfferComparator();
                if (resultObject.has(KEY_NAME)) {
                    serviceInfo.setName(resultObject.getString(KEY_NAME));
                }
                if (resultObject.has(KEY_ITEM)) {
                    serviceInfo.setItem(resultObject.getString(KEY_ITEM));
                }
                if (resultObject.has(KEY_MERCHANT)) {
                    serviceInfo.setMerchant(resultObject.getString(KEY_MERCHANT));
                }
                if (resultObject.has(KEY_SUPPORT)) {
                    serviceInfo.setSupport(resultObject.getString(KEY_SUPPORT));
                }
                if (resultObject.has(KEY_UUID)) {
                    serviceInfo.setUuid(resultObject.getString(KEY_UUID));
                }
                // Without a packages key both package lists stay unset on the PriceList, not
                // empty.
                if (resultObject.has(KEY_PACKAGES)) {
                    JSONArray packagesArray = resultObject.getJSONArray(KEY_PACKAGES);
                    List<Product> packages = new ArrayList<Product>();
                    List<Product> walletPackages = new ArrayList<Product>();
                    for (int i = 0; i < packagesArray.length(); i++) {
                        // getJSONObject throws if an entry is not an object, so parseOffer never
                        // sees null here and offer is never null.
                        JSONObject packageObject = packagesArray.getJSONObject(i);
                        Product offer = parseOffer(packageObject);
                        // Splits entries by parsed type. For example, types "wallet", "MOBILE" and
                        // missing put one offer in walletPackages and two in packages, because the
                        // latter two become "mobile".
                        if ("wallet".equals(offer.getType())) {
                            walletPackages.add(offer);
                        } else {
                            packages.add(offer);
                        }
                    }
                    // Each list is sorted on its own. Collections.sort is stable, so offers with
                    // equal sort keys keep the order the server sent them in.
                    Collections.sort(packages, offerComparator);
                    Collections.sort(walletPackages, offerComparator);
                    serviceInfo.setPackages(packages);
                    serviceInfo.setWalletPackages(walletPackages);
                }
            }
            return serviceInfo;
        }
        throw new JSONException("Bad JSON format");
    }

    /**
     * Builds one subscription interval. id and price are read only when present and non-null; the
     * interval text is read whenever its key exists.
     */
    private static SubscriptionInterval parseInterval(JSONObject intervalObject) throws JSONException {
        if (intervalObject == null) {
            return null;
        }
        SubscriptionInterval interval = new SubscriptionInterval();
        if (intervalObject.has(KEY_ID) && !intervalObject.isNull(KEY_ID)) {
            interval.setId(intervalObject.getInt(KEY_ID));
        }
        if (intervalObject.has(KEY_INTERVAL)) {
            interval.setInterval(intervalObject.getString(KEY_INTERVAL));
        }
        if (intervalObject.has(KEY_PRICE) && !intervalObject.isNull(KEY_PRICE)) {
            interval.setPrice(intervalObject.getDouble(KEY_PRICE));
        }
        return interval;
    }

    /**
     * Follows the same pattern as parsePackages. status is required or JSONException is thrown,
     * and the other fields are copied only when status equals STATUS_SUBSCRIPTION_OK, so any other
     * status yields an object carrying only the status.
     */
    public static SubscriptionInfo parseSubscription(String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
        JSONObject resultObject = new JSONObject(data);
        if (resultObject.has(KEY_STATUS)) {
            subscriptionInfo.setStatus(resultObject.getString(KEY_STATUS));
            if (subscriptionInfo.getStatus().equals(Constants.STATUS_SUBSCRIPTION_OK)) {
                if (resultObject.has(KEY_NAME)) {
                    subscriptionInfo.setName(resultObject.getString(KEY_NAME));
                }
                if (resultObject.has(KEY_CURRENCY)) {
                    subscriptionInfo.setCurrency(resultObject.getString(KEY_CURRENCY));
                }
                if (resultObject.has(KEY_ITEM)) {
                    subscriptionInfo.setItem(resultObject.getString(KEY_ITEM));
                }
                if (resultObject.has(KEY_MERCHANT)) {
                    subscriptionInfo.setMerchant(resultObject.getString(KEY_MERCHANT));
                }
                if (resultObject.has(KEY_SUPPORT)) {
                    subscriptionInfo.setSupport(resultObject.getString(KEY_SUPPORT));
                }
                if (resultObject.has(KEY_UUID)) {
                    subscriptionInfo.setUuid(resultObject.getString(KEY_UUID));
                }
                if (resultObject.has(KEY_INTERVALS)) {
                    JSONArray array = resultObject.getJSONArray(KEY_INTERVALS);
                    List<SubscriptionInterval> intervals = new ArrayList<SubscriptionInterval>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject intervalObject = array.getJSONObject(i);
                        // Entries keep the server's order; unlike packages, intervals are not
                        // sorted.
                        SubscriptionInterval interval = parseInterval(intervalObject);
                        intervals.add(interval);
                        // The list is handed over inside the loop, so an empty intervals array
                        // never calls setIntervals and leaves SubscriptionInfo's default. A
                        // non-empty array ends with the same list holding every interval.
                        subscriptionInfo.setIntervals(intervals);
                    }
                }
            }
            return subscriptionInfo;
        }
        throw new JSONException("Bad JSON format");
    }

    /**
     * Requires no key: any JSON object yields a TransactionResponse, with all fields at their
     * defaults if none of the keys are present. It reads the lowercase transactionid and clientid
     * spellings.
     */
    public static TransactionResponse parsePaymentResult(String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        TransactionResponse txResult = new TransactionResponse();
        JSONObject resultObject = new JSONObject(data);
        if (resultObject.has(KEY_STATUS)) {
            txResult.setStatus(resultObject.getString(KEY_STATUS));
        }
        if (resultObject.has(KEY_ERROR_MESSAGE)) {
            txResult.setErrorMessage(resultObject.getString(KEY_ERROR_MESSAGE));
        }
        if (resultObject.has(KEY_TRANSACTION_ID_LOWER)) {
            txResult.setTransactionId(resultObject.getString(KEY_TRANSACTION_ID_LOWER));
        }
        if (resultObject.has(KEY_CLIENT_ID)) {
            txResult.setClientId(resultObject.getString(KEY_CLIENT_ID));
        }
        if (resultObject.has(KEY_URL_REDIRECT)) {
            txResult.setUrlRedirect(resultObject.getString(KEY_URL_REDIRECT));
        }
        if (resultObject.has(KEY_PARAMS)) {
            txResult.setParams(resultObject.getString(KEY_PARAMS));
        }
        return txResult;
    }

    /**
     * Accepts any JSON object. shortCode and mtShortCode are skipped when they are JSON null;
     * message, url, status, transactionid and flow are read whenever present.
     */
    public static FlowResponse parseFlowResponse(String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        FlowResponse flowResponse = new FlowResponse();
        JSONObject resultObject = new JSONObject(data);
        if (resultObject.has(KEY_MESSAGE)) {
            flowResponse.setMessage(resultObject.getString(KEY_MESSAGE));
        }
        if (resultObject.has(KEY_URL)) {
            flowResponse.setUrl(resultObject.getString(KEY_URL));
        }
        if (resultObject.has(KEY_STATUS)) {
            flowResponse.setStatus(resultObject.getString(KEY_STATUS));
        }
        if (resultObject.has(KEY_TRANSACTION_ID_LOWER)) {
            flowResponse.setTransactionId(resultObject.getString(KEY_TRANSACTION_ID_LOWER));
        }
        if (resultObject.has(KEY_FLOW)) {
            flowResponse.setFlow(resultObject.getString(KEY_FLOW));
        }
        if (resultObject.has(KEY_SHORT_CODE) && !resultObject.isNull(KEY_SHORT_CODE)) {
            flowResponse.setShortCode(resultObject.getString(KEY_SHORT_CODE));
        }
        if (resultObject.has(KEY_MT_SHORT_CODE) && !resultObject.isNull(KEY_MT_SHORT_CODE)) {
            flowResponse.setMtShortCode(resultObject.getString(KEY_MT_SHORT_CODE));
        }
        return flowResponse;
    }

    /**
     * Throws JSONException when status is missing, so any object returned always has a status. It
     * reads camel-case transactionId but lowercase apikey, unlike parsePrices, which reads apiKey.
     */
    public static PaymentInstruction parseStatusResponse(String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        PaymentInstruction statusResponse = new PaymentInstruction();
        JSONObject resultObject = new JSONObject(data);
        if (!resultObject.has(KEY_STATUS)) {
            throw new JSONException("Bad JSON format");
        }
        if (resultObject.has(KEY_STATUS)) {
            statusResponse.setStatus(resultObject.getString(KEY_STATUS));
        }
        if (resultObject.has(KEY_MESSAGE)) {
            statusResponse.setMessage(resultObject.getString(KEY_MESSAGE));
        }
        if (resultObject.has(KEY_SESSION_STATUS)) {
            statusResponse.setSessionStatus(resultObject.getString(KEY_SESSION_STATUS));
        }
        if (resultObject.has(KEY_MCC)) {
            statusResponse.setMcc(resultObject.getString(KEY_MCC));
        }
        if (resultObject.has(KEY_MNC)) {
            statusResponse.setMnc(resultObject.getString(KEY_MNC));
        }
        if (resultObject.has(KEY_TRANSACTION_ID)) {
            statusResponse.setTransactionId(resultObject.getString(KEY_TRANSACTION_ID));
        }
        if (resultObject.has(KEY_API_KEY_LOWER)) {
            statusResponse.setApiKey(resultObject.getString(KEY_API_KEY_LOWER));
        }
        if (resultObject.has(KEY_ACTION)) {
            statusResponse.setAction(resultObject.getString(KEY_ACTION));
        }
        // Null short codes are skipped, so a JSON null leaves the field at its default.
        if (resultObject.has(KEY_SHORT_CODE) && !resultObject.isNull(KEY_SHORT_CODE)) {
            statusResponse.setShortCode(resultObject.getString(KEY_SHORT_CODE));
        }
        if (resultObject.has(KEY_MT_SHORT_CODE) && !resultObject.isNull(KEY_MT_SHORT_CODE)) {
            statusResponse.setMtShortCode(resultObject.getString(KEY_MT_SHORT_CODE));
        }
        if (resultObject.has(KEY_SMS_BODY)) {
            statusResponse.setSmsBody(resultObject.getString(KEY_SMS_BODY));
        }
        if(resultObject.has(KEY_URL_REDIRECT)){
            statusResponse.setUrlRedirect(resultObject.getString(KEY_URL_REDIRECT));
        }
        return statusResponse;
    }

    /**
     * Reads the same keys as parsePaymentResult, but status is mandatory here and its absence
     * throws JSONException.
     */
    public static ErrorResponse parseErrorResponse(String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        ErrorResponse errorResponse = new ErrorResponse();
        JSONObject resultObject = new JSONObject(data);
        if (!resultObject.has(KEY_STATUS)) {
            throw new JSONException("Bad JSON format");
        }
        errorResponse.setStatus(resultObject.getString(KEY_STATUS));
        if (resultObject.has(KEY_ERROR_MESSAGE)) {
            errorResponse.setErrorMessage(resultObject.getString(KEY_ERROR_MESSAGE));
        }
        if (resultObject.has(KEY_TRANSACTION_ID_LOWER)) {
            errorResponse.setTransactionId(resultObject.getString(KEY_TRANSACTION_ID_LOWER));
        }
        if (resultObject.has(KEY_CLIENT_ID)) {
            errorResponse.setClientId(resultObject.getString(KEY_CLIENT_ID));
        }
        if (resultObject.has(KEY_URL_REDIRECT)) {
            errorResponse.setUrlRedirect(resultObject.getString(KEY_URL_REDIRECT));
        }
        if (resultObject.has(KEY_PARAMS)) {
            errorResponse.setParams(resultObject.getString(KEY_PARAMS));
        }
        return errorResponse;
    }

    // Picks the prices of the operator matching the given MCC/MNC; otherwise the
    // status tells whether the country (MCC) or only the operator (MNC) was unknown.
    public static PriceList parsePrices(String data, String mcc, String mnc) throws JSONException {
        // Empty input returns null rather than a PriceList with a status, so callers must check
        // for null before reading the status.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        PriceList priceList = new PriceList();
        JSONObject resultObject = new JSONObject(data);
        boolean mccMatched = false;
        // Both countries and apiKey must be present, otherwise JSONException is thrown. apiKey is
        // stored before matching, so it is set even when the result is a not-supported status.
        if (resultObject.has(KEY_COUNTRIES) && resultObject.has(KEY_API_KEY)) {
            JSONArray countriesArray = resultObject.getJSONArray(KEY_COUNTRIES);
            priceList.setApiKey(resultObject.getString(KEY_API_KEY));
            for (int i = 0; i < countriesArray.length(); i++) {
                JSONObject country = countriesArray.getJSONObject(i);
                // Every country scanned must have an mccs array, or getJSONArray throws; mnos is
                // read only for a country whose MCC matched.
                JSONArray mccsArray = country.getJSONArray(KEY_MCCS);
                for (int j = 0; j < mccsArray.length(); j++) {
                    // equalsIgnoreCase returns false for a null argument, so a null mcc never
                    // matches and leads to STATUS_COUNTRY_NOT_SUPPORTED.
                    if (mccsArray.getString(j).equalsIgnoreCase(mcc)) {
                        // Set before the operator search and never reset, so it records that some
                        // country matched even if none of its operators does. The scan then goes
                        // on through the remaining countries.
                        mccMatched = true;
                        JSONArray mnosArray = country.getJSONArray(KEY_MNOS);
                        for (int k = 0; k < mnosArray.length(); k++) {
                            JSONObject mno = mnosArray.getJSONObject(k);
                            JSONArray mncsArray = mno.getJSONArray(KEY_MNCS);
                            for (int m = 0; m < mncsArray.length(); m++) {
                                // The first operator with a matching MNC wins and the method
                                // returns at once; later countries and operators are ignored.
                                // Example: with mcc "310" and mnc "260", a country with mccs
                                // ["310","311"] and an operator with mncs ["260"] returns that
                                // operator's prices with STATUS_PRICES_FOUND.
                                if (mncsArray.getString(m).equalsIgnoreCase(mnc)) {
                                    // serviceName and merchantName are top-level keys, but they
                                    // are copied only when an operator matched.
                                    if (resultObject.has(KEY_SERVICE_NAME)) {
                                        priceList.setName(resultObject.getString(KEY_SERVICE_NAME));
                                    }
                                    if (resultObject.has(KEY_MERCHANT_NAME)) {
                                        priceList.setMerchant(resultObject.getString(KEY_MERCHANT_NAME));
                                    }
                                    // Every matched operator must carry a prices array, or
                                    // getJSONArray throws.
                                    JSONArray pricesArray = mno.getJSONArray(KEY_PRICES);
                                    List<Product> packages = new ArrayList<Product>();
                                    List<Product> walletPackages = new ArrayList<Product>();
                                    // Unlike parsePackages, these prices are neither split by type
                                    // nor sorted, and walletPackages is set to an empty list.
                                    // Every offer, wallet-typed or not, lands in packages in
                                    // server order.
                                    for (int l = 0; l < pricesArray.length(); l++) {
                                        JSONObject pricesObject = pricesArray.getJSONObject(l);
                                        packages.add(parseOffer(pricesObject));
                                    }
                                    priceList.setPackages(packages);
                                    priceList.setWalletPackages(walletPackages);
                                    priceList.setStatus(Constants.STATUS_PRICES_FOUND);
                                    return priceList;
                                }
                            }
                        }
                    }
                }
            }

            // Chooses why nothing was found. If an MCC matched but no operator had the MNC, the
            // status is STATUS_OPERATOR_NOT_SUPPORTED; if no country listed the MCC, it is
            // STATUS_COUNTRY_NOT_SUPPORTED. Packages stay unset in both cases.
            if (mccMatched) {
                priceList.setStatus(Constants.STATUS_OPERATOR_NOT_SUPPORTED);
            } else {
                priceList.setStatus(Constants.STATUS_COUNTRY_NOT_SUPPORTED);
            }
            return priceList;
        }

        throw new JSONException("Bad JSON format");
    }
}
