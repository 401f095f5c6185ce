package c.mpayments.android.model.status;

/**
 * The answer to a payment initialization (ResponseParser.parseErrorResponse). It has the fields of
 * a payment result; on success its message is the id of the new transaction.
 */
public class ErrorResponse extends TransactionResponse {

	/** The transaction id, which the session keeps as its last message. */
	public String getMessage() {
		// transactionId is inherited from TransactionResponse. This class adds no field of its
		// own.
		return transactionId;
	}
}
