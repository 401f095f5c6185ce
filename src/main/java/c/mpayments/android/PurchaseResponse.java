/*
 * A plain holder of a purchase or subscription result. Nothing is validated or derived, and each
 * value is set through its setter. A field that is never set keeps Java's default: null for the
 * strings, 0 for price, itemAmount and interval.
 */
package c.mpayments.android;

/**
 * The result of a purchase or subscription, as handed to the app's PurchaseListener.
 */
public class PurchaseResponse {

	private String apiKey;
	private String clientId;
	private String itemName;
	private String currency;
	/**
	 * A primitive, unlike the boxed Double in PurchaseRequest. It has no unset marker, so a price
	 * that was never set reads as 0.
	 */
	private double price;
	private int itemAmount;
	private String transactionId;
	private String errorMessage;
	private int interval;

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getItemAmount() {
		return itemAmount;
	}

	public void setItemAmount(int itemAmount) {
		this.itemAmount = itemAmount;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * The subscription interval in days.
	 */
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
