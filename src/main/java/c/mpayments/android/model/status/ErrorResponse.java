package c.mpayments.android.model.status;

/**
 * The answer to a payment initialization (ResponseParser.parseErrorResponse). On success its
 * message is the id of the new transaction.
 */
public class ErrorResponse {
	private String status;
	private String errorMessage;
	private String transactionId;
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

	/** The transaction id, which the session keeps as its last message. */
	public String getMessage() {
		return transactionId;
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
