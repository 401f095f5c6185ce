package c.mpayments.android.model.status;

/**
 * A transaction status answer (ResponseParser.parseStatusResponse): the status of the poll, the
 * payment status of the session and, once the transaction is accepted, the instruction: the flow
 * ("action"), the short codes, the SMS text and the redirect URL. Several getters read the same
 * field under the names their callers use.
 */
public class PaymentInstruction {
	/**
	 * The status of the poll itself. It is separate from sessionStatus, which holds the payment
	 * status.
	 */
	private String status;
	private String message;
	private String sessionStatus;
	/**
	 * mcc, mnc and apiKey have setters only. Nothing in this class reads them back.
	 */
	private String mcc;
	private String mnc;
	private String transactionId;
	private String apiKey;
	private String action;
	private String shortCode;
	private String mtShortCode;
	private String smsBody;
	private String urlRedirect;
	// Not sent in a status answer; it stays unset.
	private String flowType;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns the same value as getMessage.
	 */
	public String getErrorMessage() {
		return message;
	}

	public void setSessionStatus(String sessionStatus) {
		this.sessionStatus = sessionStatus;
	}

	/** The payment status of the session, e.g. Constants.STATUS_ACCEPTED. */
	public String getPaymentStatus() {
		return sessionStatus;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/** The payment flow to run, one of the Constants.FLOW_* values ("action"). */
	public String getFlow() {
		return action;
	}

	/** The instruction of an accepted transaction: its flow ("action"). */
	public String getInstruction() {
		// Returns the same value as getFlow, the "action" field.
		return action;
	}

	public String getFlowType() {
		// Always null, because no method here assigns flowType.
		return flowType;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	/** The number the SMS is sent to. */
	public String getNumber() {
		return shortCode;
	}

	public String getSmsNumber() {
		// getNumber, getSmsNumber and getPhoneNumber all return shortCode.
		return shortCode;
	}

	public String getPhoneNumber() {
		return shortCode;
	}

	public void setMtShortCode(String mtShortCode) {
		this.mtShortCode = mtShortCode;
	}

	/** The number the operator's reply SMS comes from. */
	public String getPreferredPhoneNumber() {
		// This is mtShortCode, which is separate from shortCode, the number the SMS is sent to.
		return mtShortCode;
	}

	public String getExpectedReply() {
		// Returns the same value as getPreferredPhoneNumber.
		return mtShortCode;
	}

	public void setSmsBody(String smsBody) {
		this.smsBody = smsBody;
	}

	/** The text of the SMS to send. */
	public String getText() {
		return smsBody;
	}

	public String getSmsText() {
		// Returns the same value as getText.
		return smsBody;
	}

	public void setUrlRedirect(String urlRedirect) {
		this.urlRedirect = urlRedirect;
	}

	/** The mobile-network payment page. */
	public String getUrl() {
		return urlRedirect;
	}
}
