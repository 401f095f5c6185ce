/*
 * Maps the numeric transaction status codes 1 to 11 to named constants, each with a readable
 * message. FAILED and NULL share the text "Failed", so a message alone doesn't identify a status.
 */
package c.mpayments.android.model.status;

public enum TransactionStatus {
	PENDING(1, "Still pending"),
	COMPLETED(2, "Finished with success"),
	FAILED(3, "Failed"),
	UNKNOWN(4, "Bad session id"),
	PIN_VALIDATION(5, "Waiting for pin validation confirmation"),
	PIN_RETRY(6, "Pin was sent and verified and it was invalid. Retry enabled."),
	RETRYING(7, "Session was failed, retry called"),
	USED(8, "Try to use already used session."),
	BLOCKED(9, "Too many retries for the number"),
	CANCELED(10, "Canceled on user's demand"),
	NULL(11, "Failed");
	
	private final int code;
	private final String message;
	
	private TransactionStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public String getMessage() {
		return this.message;
	}

	/**
	 * Linear scan of values(). A code with no match, such as 0 or 12, yields null rather than
	 * UNKNOWN or NULL, so callers must check for null.
	 */
	public static TransactionStatus fromCode(final int code) {
		for (TransactionStatus status : TransactionStatus.values()) {
			if (status.getCode() == code) {
				return status;
			}
		}
		
		return null;
	}
}
