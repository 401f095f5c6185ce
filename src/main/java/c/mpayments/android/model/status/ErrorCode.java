/*
 * Fixed error codes, each carrying an English description of a phone-number problem.
 */
package c.mpayments.android.model.status;

public enum ErrorCode {
	MSISDN_REQUERED("The phone number is required."),
	INVALID_MSISDN("The phone number is invalid.");

	private final String description;

	private ErrorCode(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}
}
