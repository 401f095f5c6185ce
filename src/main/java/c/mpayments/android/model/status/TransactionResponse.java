/*
 * Carries the fields of a payment call's answer, set one by one by the parser. Only status can be
 * read back through this class; the other fields have setters alone.
 */
package c.mpayments.android.model.status;

/**
 * The result of a payment call (ResponseParser.parsePaymentResult): the PIN update and the
 * confirmation.
 */
public class TransactionResponse {
	private String status;
	private String errorMessage;
	/**
	 * This field has package access, unlike the others, so classes in this package can read it
	 * directly.
	 */
	String transactionId;
	private String clientId;
	private String urlRedirect;
	private String params;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setUrlRedirect(String urlRedirect) {
		this.urlRedirect = urlRedirect;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
