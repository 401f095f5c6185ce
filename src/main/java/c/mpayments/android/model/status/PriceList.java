package c.mpayments.android.model.status;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages of a service, from the package list response or the offline configuration. The
 * regular (mobile) packages and the wallet packages are each one mutable list, never null, that
 * every getter of that list returns.
 */
public class PriceList {
	private String status;
	private String name;
	private String item;
	private String merchant;
	/**
	 * merchant, support and uuid have setters only. Nothing here reads them.
	 */
	private String support;
	private String uuid;
	private String apiKey;
	/**
	 * Both lists start empty, so their getters return an empty list before any set. The setters
	 * store the given list itself, so later edits to that list show here.
	 */
	private List<Product> packages = new ArrayList<Product>();
	private List<Product> walletPackages = new ArrayList<Product>();

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServiceName() {
		return name;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getItemName() {
		return item;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setPackages(List<Product> packages) {
		// Stores the argument as given. Passing null replaces the empty default.
		this.packages = packages;
	}

	/**
	 * getProducts, getMobilePackages, getAmounts and getInstructions all return the packages list.
	 */
	public List<Product> getProducts() {
		return packages;
	}

	public List<Product> getMobilePackages() {
		return packages;
	}

	public List<Product> getAmounts() {
		return packages;
	}

	public List<Product> getInstructions() {
		return packages;
	}

	public void setWalletPackages(List<Product> walletPackages) {
		this.walletPackages = walletPackages;
	}

	public List<Product> getWalletPackages() {
		return walletPackages;
	}

	/**
	 * getAlternativeProducts and getAlternativeAmounts return the walletPackages list.
	 */
	public List<Product> getAlternativeProducts() {
		return walletPackages;
	}

	public List<Product> getAlternativeAmounts() {
		return walletPackages;
	}
}
