package c.mpayments.android.util;

/**
 * The words of the payment protocol. Statuses are upper-case words, flows and intervals
 * lower-case words. Names that mean the same thing have the same value: every "success" of a
 * status answer is SUCCESS, so that one packages answer serves both the product list and the
 * status check. Values are exact, so they match with equals and with equalsIgnoreCase alike.
 */
public final class Constants {

	// Transaction and service statuses
	public static final String STATUS_SUCCESS = "SUCCESS";
	/**
	 * The aliases hold equal strings, so one switch cannot list two of them as cases: Java rejects
	 * duplicate case labels.
	 */
	public static final String STATUS_PACKAGES_OK = STATUS_SUCCESS;
	public static final String STATUS_SUBSCRIPTION_OK = STATUS_SUCCESS;
	public static final String STATUS_PRICES_FOUND = STATUS_SUCCESS;
	public static final String STATUS_CODE_SUCCESSFUL_TRANSACTION = STATUS_SUCCESS;
	public static final String CONFIRMATION_SUCCESS = STATUS_SUCCESS;
	public static final String STATUS_PENDING = "PENDING";
	public static final String CONFIRMATION_PENDING = STATUS_PENDING;
	public static final String STATUS_ACCEPTED = "ACCEPTED";
	public static final String STATUS_FAILED = "FAILED";
	public static final String ERROR_STATUS_FAILED = STATUS_FAILED;
	public static final String STATUS_ERROR = "ERROR";
	/**
	 * STATUS_INIT_ERROR and INIT_ERROR_STATUS are both ERROR, so an init error cannot be told
	 * apart from any other ERROR by its value.
	 */
	public static final String STATUS_INIT_ERROR = STATUS_ERROR;
	public static final String INIT_ERROR_STATUS = STATUS_ERROR;
	public static final String STATUS_REJECTED = "REJECTED";
	public static final String STATUS_DENIED = "DENIED";
	public static final String STATUS_BLOCKED = "BLOCKED";
	public static final String STATUS_INVALID_REQUEST = "INVALID_REQUEST";
	public static final String STATUS_UNSUPPORTED = "UNSUPPORTED";
	public static final String STATUS_CANCELED = "CANCELED";
	public static final String STATUS_EXPIRED = "EXPIRED";
	public static final String STATUS_MSISDN_REQUIRED = "MSISDN_REQUIRED";
	/**
	 * Two names for one word; a server answer MSISDN_REQUIRED matches both.
	 */
	public static final String STATUS_PHONE_NUMBER_REQUIRED = STATUS_MSISDN_REQUIRED;
	public static final String STATUS_INVALID_MSISDN = "INVALID_MSISDN";

	// Why a service cannot be offered
	public static final String STATUS_UNSUPPORTED_MNO = "UNSUPPORTED_MNO";
	public static final String UNSUPPORTED_MNO = STATUS_UNSUPPORTED_MNO;
	/**
	 * Each reason has three names with one value, so any of them matches the same server answer.
	 */
	public static final String STATUS_OPERATOR_NOT_SUPPORTED = STATUS_UNSUPPORTED_MNO;
	public static final String STATUS_UNSUPPORTED_COUNTRY = "UNSUPPORTED_COUNTRY";
	public static final String UNSUPPORTED_COUNTRY = STATUS_UNSUPPORTED_COUNTRY;
	public static final String STATUS_COUNTRY_NOT_SUPPORTED = STATUS_UNSUPPORTED_COUNTRY;
	public static final String STATUS_UNEXISTING_SERVICE = "UNEXISTING_SERVICE";
	public static final String UNEXISTING_SERVICE = STATUS_UNEXISTING_SERVICE;
	public static final String STATUS_DISABLED_SERVICE = "DISABLED_SERVICE";
	public static final String DISABLED_SERVICE = STATUS_DISABLED_SERVICE;

	// Payment status check: which payment the operator offers
	public static final String STATUS_ONE_TIME = STATUS_SUCCESS;
	/**
	 * STATUS_ONE_TIME above is SUCCESS, so a status check answering SUCCESS means a one-time
	 * payment.
	 */
	public static final String STATUS_SUBSCRIBE = "SUBSCRIBE";
	public static final String STATUS_UNSUBSCRIBE = "UNSUBSCRIBE";
	public static final String STATUS_NO_OTHER_PAYMENT = "NO_OTHER_PAYMENT";
	public static final String STATUS_LLINK = "LLINK";

	// Payment flows
	public static final String FLOW_PREMIUM = "premium";
	/**
	 * Flows are lower case: equals fails on "PREMIUM", equalsIgnoreCase does not.
	 */
	public static final String FLOW_CONFIRMATION = "confirmation";
	public static final String FLOW_SMS = "sms";
	public static final String FLOW_MOBILE_NETWORK = "mobile_network";
	public static final String FLOW_PIN = "pin";
	public static final String FLOW_TYPE_DIRECT = "direct";

	// Subscription intervals
	public static final String INTERVAL_DAILY = "daily";
	public static final String INTERVAL_WEEKLY = "weekly";
	public static final String INTERVAL_MONTHLY = "monthly";
	/**
	 * The protocol word is "yearly"; INTERVAL_ANNUALLY and INTERVAL_YEARLY hold that same value.
	 */
	public static final String INTERVAL_ANNUALLY = "yearly";
	public static final String INTERVAL_YEARLY = INTERVAL_ANNUALLY;

	private Constants() {
	}
}
