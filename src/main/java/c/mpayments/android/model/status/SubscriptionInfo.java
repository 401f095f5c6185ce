/*
 * Holds one parsed subscription offer as plain mutable fields. The interval dropdown walks the
 * intervals list and indexes it by list position, so the list order is the order of the choices.
 */
package c.mpayments.android.model.status;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription offer of a service: its status, name, currency and intervals.
 */
public class SubscriptionInfo {
	private String status;
	private String name;
	private String currency;
	private String item;
	private String merchant;
	private String support;
	private String uuid;
	/**
	 * Starts as an empty list, so getIntervals returns a list even before anything is set.
	 * setIntervals keeps the list it is given, so a null passed there comes back from getIntervals
	 * as null.
	 */
	private List<SubscriptionInterval> intervals = new ArrayList<SubscriptionInterval>();

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * getServiceName and getTitle both return the value stored by setName.
	 */
	public String getServiceName() {
		return name;
	}

	public String getTitle() {
		return name;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setIntervals(List<SubscriptionInterval> intervals) {
		this.intervals = intervals;
	}

	public List<SubscriptionInterval> getIntervals() {
		return intervals;
	}
}
