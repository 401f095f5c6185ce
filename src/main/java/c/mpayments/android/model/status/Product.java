package c.mpayments.android.model.status;

/**
 * One package or price offer of a service, as read by ResponseParser from the "packages" of the
 * package list or the "prices" of the offline configuration. Several getters read the same field
 * under the names their callers use.
 */
public class Product {
	/**
	 * id and amount are primitives, so an unset value reads as 0 and their Integer getters never
	 * return null.
	 */
	private int id;
	private String unit;
	private int amount;
	private double price;
	private String currency;
	private String billingType;
	private String keyword;
	private String shortCode;
	private String operatorCode;
	private String operatorName;
	private String currencySign;
	private String type;
	private String country;

	public void setId(int id) {
		this.id = id;
	}

	/** The price id sent to the server, the package "id". */
	public Integer getPriceId() {
		// A new boxed value is returned on each call. For example, id 12 gives Integer 12.
		return Integer.valueOf(id);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/** The name of the item bought, the package "unit" (e.g. "coins"). */
	public String getItemName() {
		return unit;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/** How many items the package holds. */
	public Integer getAmount() {
		return Integer.valueOf(amount);
	}

	/**
	 * getQuantity and getItemAmount both delegate to getAmount.
	 */
	public Integer getQuantity() {
		return getAmount();
	}

	public Integer getItemAmount() {
		return getAmount();
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * The price as parsed, for example 0.99. The currency is held separately.
	 */
	public double getPrice() {
		return price;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	public void setBillingType(String billingType) {
		this.billingType = billingType;
	}

	/** "MO" or "MT". */
	public String getBillingType() {
		return billingType;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/** The text of the SMS that pays for the package, the package "keyword". */
	public String getSmsText() {
		return keyword;
	}

	/**
	 * Returns the same value as getSmsText, the keyword.
	 */
	public String getMessageText() {
		return keyword;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	/** The number the SMS is sent to, the package short code. */
	public String getSmsNumber() {
		return shortCode;
	}

	/**
	 * Returns the same value as getSmsNumber.
	 */
	public String getNumber() {
		return shortCode;
	}

	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}

	public String getOperatorCode() {
		return operatorCode;
	}

	/** The wallet of a "wallet" package: its operator code. */
	public String getWallet() {
		// Returns the same value as getOperatorCode.
		return operatorCode;
	}

	/**
	 * operatorName and currencySign have setters only. Nothing here reads them.
	 */
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setCurrencySign(String currencySign) {
		this.currencySign = currencySign;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** "wallet" or "mobile". */
	public String getType() {
		return type;
	}

	/**
	 * getType, getPaymentType and getPaymentMethod all return the same field.
	 */
	public String getPaymentType() {
		return type;
	}

	public String getPaymentMethod() {
		return type;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	/** Offers are listed by ascending price. */
	public Double getSortKey() {
		// The key is the price alone. For example, offers at 2.5 and 1.0 sort with 1.0 first, and
		// two offers with the same price get no order from this key.
		return Double.valueOf(price);
	}
}
