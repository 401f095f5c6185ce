package c.mpayments.android.model.status;

/**
 * One subscription interval offered by the service: its id, its period (one of the
 * Constants.INTERVAL_* values) and its price.
 */
public class SubscriptionInterval {
	private int id;
	private String interval;
	private double price;

	public void setId(int id) {
		this.id = id;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getInterval() {
		return interval;
	}

	/**
	 * Returns the same value as getInterval.
	 */
	public String getPeriod() {
		return interval;
	}

	/**
	 * The price stays 0.0 until this is called.
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	public int getId() {
		return id;
	}

	public double getPrice() {
		return price;
	}
}
