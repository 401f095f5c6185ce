/*
 * A write-only holder filled by ResponseParser.parseFlowResponse through the setters. It has no
 * getters, so its values cannot be read back through its own methods. shortCode and mtShortCode
 * mirror the fields of the same names in PaymentInstruction.
 */
package c.mpayments.android.model.status;

/**
 * A flow answer (ResponseParser.parseFlowResponse): status, transaction id, flow, short codes,
 * message and URL.
 */
public class FlowResponse {
	private String message;
	private String url;
	private String status;
	private String transactionId;
	private String flow;
	private String shortCode;
	private String mtShortCode;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	public void setMtShortCode(String mtShortCode) {
		this.mtShortCode = mtShortCode;
	}
}
