/*
 * Carries the app's request into BillingActivity as an Intent extra, flattened with Parcelable.
 * The fields are filled through the constructor and the setters. writeToParcel and CREATOR copy
 * them field by field in one fixed order. price and packageIndex start at -1 when no package is
 * chosen up front.
 */
package c.mpayments.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the app asks for: its service's api key and, optionally, the package chosen up front (by
 * price or by index), the texts of the payment window and test mode.
 */
public class PurchaseRequest implements Parcelable {

	private String apiKey;
	private String clientId;
	private String itemName;
	/**
	 * Boxed but never null. It starts at -1, and setPrice takes only a primitive double, so
	 * unboxing it in writeToParcel cannot fail.
	 */
	private Double price = Double.valueOf(-1);
	private int packageIndex = -1;
	private boolean testModeEnabled = false;
	private String info;
	private String titleString;

	public PurchaseRequest(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getApiKey() {
		return apiKey;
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

	public Double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = Double.valueOf(price);
	}

	public int getPackageIndex() {
		return packageIndex;
	}

	public void setPackageIndex(int packageIndex) {
		this.packageIndex = packageIndex;
	}

	public boolean isTestModeEnabled() {
		return testModeEnabled;
	}

	public void setTestModeEnabled(boolean testModeEnabled) {
		this.testModeEnabled = testModeEnabled;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getTitleString() {
		return titleString;
	}

	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Every write here must match the read at the same position in createFromParcel. A field
		// added, removed or reordered on one side shifts every value read after it.
		out.writeString(apiKey);
		out.writeString(clientId);
		out.writeString(itemName);
		out.writeDouble(price.doubleValue());
		out.writeInt(packageIndex);
		// Stored as 1 or 0. createFromParcel reads only 1 as true.
		out.writeInt(testModeEnabled ? 1 : 0);
		out.writeString(info);
		out.writeString(titleString);
	}

	public static final Parcelable.Creator<PurchaseRequest> CREATOR = new Parcelable.Creator<PurchaseRequest>() {
		@Override
		public PurchaseRequest createFromParcel(Parcel in) {
			// apiKey is written first, so it is read first and passed to the constructor. The
			// remaining fields are then assigned directly in the same order they were written.
			PurchaseRequest request = new PurchaseRequest(in.readString());
			request.clientId = in.readString();
			request.itemName = in.readString();
			request.price = Double.valueOf(in.readDouble());
			request.packageIndex = in.readInt();
			request.testModeEnabled = in.readInt() == 1;
			request.info = in.readString();
			request.titleString = in.readString();
			return request;
		}

		@Override
		public PurchaseRequest[] newArray(int size) {
			return new PurchaseRequest[size];
		}
	};
}
