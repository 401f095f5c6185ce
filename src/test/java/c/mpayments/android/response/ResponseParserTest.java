/*
 * Tests the three entry points of ResponseParser under Robolectric: parsePackages,
 * parseStatusResponse and parsePrices. Package answers with the OK status are checked for how
 * packages split by type and are ordered. Answers with other statuses, empty input or a missing
 * status are checked for what they leave empty, return or throw. The price lookups all read one
 * shared configuration, selected by country code and network code.
 */
package c.mpayments.android.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import c.mpayments.android.model.status.PriceList;
import c.mpayments.android.util.Constants;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

	@Test
	public void packagesAreSplitIntoMobileAndWalletAndSorted() throws JSONException {
		// Wallet appears in two letter cases and id 1 has no type; the expected split sends ids 1
		// and 3 to products and 8 and 9 to wallet packages, each list ascending.
		PriceList list = ResponseParser.parsePackages("{\"status\":\"" + Constants.STATUS_PACKAGES_OK + "\",\"name\":\"Game\","
				+ "\"packages\":[{\"id\":3,\"amount\":300,\"price\":3.0,\"type\":\"mobile\"},"
				+ "{\"id\":9,\"amount\":50,\"price\":9.0,\"type\":\"WALLET\"},"
				+ "{\"id\":1,\"amount\":100,\"price\":1.0},"
				+ "{\"id\":8,\"amount\":20,\"price\":2.0,\"type\":\"wallet\"}]}");

		assertEquals("Game", list.getServiceName());
		assertEquals(2, list.getProducts().size());
		assertEquals(Integer.valueOf(1), list.getProducts().get(0).getPriceId());
		assertEquals(Integer.valueOf(3), list.getProducts().get(1).getPriceId());
		assertEquals(2, list.getWalletPackages().size());
		assertEquals(Integer.valueOf(8), list.getWalletPackages().get(0).getPriceId());
		assertEquals(Integer.valueOf(9), list.getWalletPackages().get(1).getPriceId());
	}

	@Test
	public void otherStatusesCarryOnlyTheStatus() throws JSONException {
		// With a status other than the OK one, the name and packages in the answer are dropped.
		PriceList list = ResponseParser.parsePackages("{\"status\":\"" + Constants.STATUS_UNSUPPORTED_MNO + "\",\"name\":\"Game\","
				+ "\"packages\":[{\"id\":1,\"price\":1.0}]}");

		assertEquals(Constants.STATUS_UNSUPPORTED_MNO, list.getStatus());
		assertNull(list.getServiceName());
		assertEquals(0, list.getProducts().size());
		// Empty input gives null rather than throwing.
		assertNull(ResponseParser.parsePackages(""));
	}

	/**
	 * A missing status field is an error, not a default status.
	 */
	@Test(expected = JSONException.class)
	public void packagesWithoutStatusThrow() throws JSONException {
		ResponseParser.parsePackages("{\"packages\":[]}");
	}

	@Test(expected = JSONException.class)
	public void statusResponseWithoutStatusThrows() throws JSONException {
		ResponseParser.parseStatusResponse("{\"transactionId\":\"1\"}");
	}

	/**
	 * One country (mcc 220) with two operators; the second covers networks 03 and 05 and has two
	 * prices.
	 */
	private static final String CONFIGURATION = "{\"apiKey\":\"key\",\"serviceName\":\"Game\",\"countries\":["
			+ "{\"mccs\":[\"220\"],\"mnos\":[{\"mncs\":[\"01\"],\"prices\":[{\"price\":1.0,\"shortCode\":\"111\"}]},"
			+ "{\"mncs\":[\"03\",\"05\"],\"prices\":[{\"price\":2.0,\"shortCode\":\"222\"},{\"price\":4.0,\"shortCode\":\"444\"}]}]}]}";

	@Test
	public void pricesAreThoseOfTheDevicesOperator() throws JSONException {
		// Network 05 selects the second operator, so its two prices come back in order.
		PriceList list = ResponseParser.parsePrices(CONFIGURATION, "220", "05");

		assertEquals(Constants.STATUS_PRICES_FOUND, list.getStatus());
		assertEquals("Game", list.getServiceName());
		assertEquals(2, list.getProducts().size());
		assertEquals("222", list.getProducts().get(0).getSmsNumber());
		assertEquals(4.0, list.getProducts().get(1).getPrice(), 0);
	}

	@Test
	public void unknownOperatorAndCountryAreNotSupported() throws JSONException {
		// Network "1" is not listed, even though "01" is.
		assertEquals(Constants.STATUS_OPERATOR_NOT_SUPPORTED, ResponseParser.parsePrices(CONFIGURATION, "220", "1").getStatus());
		assertEquals(Constants.STATUS_COUNTRY_NOT_SUPPORTED, ResponseParser.parsePrices(CONFIGURATION, "221", "01").getStatus());
		// The api key is filled in even when the country is unsupported.
		assertEquals("key", ResponseParser.parsePrices(CONFIGURATION, "221", "01").getApiKey());
	}
}
