package c.mpayments.android.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import c.mpayments.android.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the payment server, for the tests and the example only. It is not the real server:
 * it listens on loopback at a free port, serves only the paths the library calls, and keeps its
 * catalog and transactions in memory. Its starter gives it the catalog (api key to service) and
 * points the library at it with the system property c.mpayments.android.server.
 *
 * A new transaction answers its first poll with the payment instruction of its service (flow,
 * short code, SMS text, URL); every later poll answers pending, that is unpaid, until the caller
 * marks the transaction paid, failed or canceled. When the service asks for a PIN, the first
 * instruction is the PIN flow; once the PIN update is accepted, the next poll answers the
 * service's own instruction. The mobile-network payment page is served at the service's url path.
 */
public class PaymentServer {

	/** One service of the catalog, as the starter configures it. */
	public static class Service {
		public String name = "Test service";
		public String item = "coins";
		/** The status word the packages and intervals paths answer, e.g. Constants.STATUS_UNSUPPORTED_MNO. */
		public String status = Constants.STATUS_PACKAGES_OK;
		/** Packages in the server's JSON form (id, unit, amount, price, currency, type...). */
		public JSONArray packages = new JSONArray();
		/** Subscription intervals (id, interval, price). */
		public JSONArray intervals = new JSONArray();
		public String currency = "EUR";
		/** How the payment is made: one of the Constants.FLOW_* words. */
		public String flow = Constants.FLOW_PREMIUM;
		public String shortCode = "1234";
		public String smsBody = "PAY";
		/** The SMS text of the unsubscribe instruction. */
		public String unsubscribeSmsBody = "STOP";
		public String mtShortCode = "1234";
		/** The path of the mobile-network payment page, relative to the stand-in's address. */
		public String url = null;
		/** When set, the transaction is first instructed to get a PIN from the user. */
		public boolean pinRequired = false;
		/** The PIN that the PIN update accepts. */
		public String pin = "0000";
		/** When set, a payment without msisdn answers that the phone number is required. */
		public boolean msisdnRequired = false;
		/** The phone numbers the operator knows; another number is invalid. Null accepts any. */
		public List<String> subscribers = null;
	}

	private static class Transaction {
		String id;
		Service service;
		Map<String, String> params;
		boolean instructed = false;
		boolean pinAccepted = false;
		String status = Constants.STATUS_PENDING;
		String message = null;
	}

	private final Map<String, Service> catalog = new HashMap<String, Service>();
	private final Map<String, Transaction> transactions = new LinkedHashMap<String, Transaction>();
	private final Map<String, JSONObject> texts = new HashMap<String, JSONObject>();
	private final List<String> requests = new ArrayList<String>();
	private HttpServer server;
	private static int nextId = 1000;

	public void addService(String apiKey, Service service) {
		synchronized (this) {
			catalog.put(apiKey, service);
		}
	}

	/** The localized texts the localization path serves for a country. */
	public void addTexts(String country, JSONObject countryTexts) {
		synchronized (this) {
			texts.put(country, countryTexts);
		}
	}

	/** Starts listening on a free loopback port and points the library at it. */
	public PaymentServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		System.setProperty("c.mpayments.android.server", address());
		return this;
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("c.mpayments.android.server");
		server.stop(0);
	}

	public synchronized String lastTransactionId() {
		String last = null;
		for (String id : transactions.keySet()) {
			last = id;
		}
		return last;
	}

	/** The parameters the library sent when it created the transaction. */
	public synchronized Map<String, String> transactionParams(String id) {
		return transactions.get(id).params;
	}

	/** Every request served so far, as "METHOD path". */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public synchronized void markPaid(String id) {
		transactions.get(id).status = Constants.STATUS_SUCCESS;
	}

	public synchronized void markFailed(String id) {
		transactions.get(id).status = Constants.STATUS_FAILED;
	}

	/** Marks the transaction failed; its polls then also answer the server's reason. */
	public synchronized void markFailed(String id, String message) {
		markFailed(id);
		transactions.get(id).message = message;
	}

	public synchronized void markCanceled(String id) {
		transactions.get(id).status = Constants.STATUS_CANCELED;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
		params.putAll(decode(read(exchange.getRequestBody())));
		int code = 200;
		String body;
		try {
			synchronized (this) {
				requests.add(method + " " + path);
				body = answer(method, path, params);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (body == null) {
			code = path.startsWith("/1/api/android/localization/") ? 204 : 404;
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", (body != null && body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(String method, String path, Map<String, String> params) throws JSONException {
		String transactionPath = "/api/payment/1_2/transaction/";
		if (path.equals("/api/payment/1_2/packages/")) {
			return packages(catalog.get(params.get("apikey")));
		}
		if (path.equals(transactionPath) && method.equals("POST")) {
			return createTransaction(params);
		}
		if (path.startsWith(transactionPath) && method.equals("GET")) {
			return poll(transactions.get(path.substring(transactionPath.length())));
		}
		if (path.startsWith(transactionPath) && method.equals("POST")) {
			return updatePin(transactions.get(path.substring(transactionPath.length())), params.get("pin"));
		}
		if (path.startsWith("/1/api/dmb/transaction/")) {
			return confirm(transactions.get(path.substring("/1/api/dmb/transaction/".length())), params.get("confirmed"));
		}
		if (path.startsWith("/1/api/android/subscription/")) {
			return intervals(catalog.get(path.substring("/1/api/android/subscription/".length())));
		}
		if (path.equals("/1/api/android/subscribe") || path.equals("/1/api/android/unsubscribe")) {
			return createSubscriptionTransaction(params, path.endsWith("/unsubscribe"));
		}
		if (path.startsWith("/1/api/android/localization/")) {
			JSONObject countryTexts = texts.get(path.substring("/1/api/android/localization/".length()));
			return countryTexts == null ? null : countryTexts.toString();
		}
		for (Service service : catalog.values()) {
			if (path.equals(service.url)) {
				return "<html><body>Pay for " + service.item + " by your mobile operator</body></html>";
			}
		}
		return null;
	}

	private String packages(Service service) throws JSONException {
		JSONObject answer = new JSONObject();
		if (service == null) {
			return answer.put("status", Constants.STATUS_UNEXISTING_SERVICE).toString();
		}
		answer.put("status", service.status);
		answer.put("name", service.name);
		answer.put("item", service.item);
		answer.put("packages", service.packages);
		return answer.toString();
	}

	private String createTransaction(Map<String, String> params) throws JSONException {
		Service service = catalog.get(params.get("apikey"));
		JSONObject answer = new JSONObject();
		if (service == null) {
			return answer.put("status", Constants.STATUS_INVALID_REQUEST).toString();
		}
		if (service.msisdnRequired && params.get("msisdn") == null) {
			return answer.put("status", Constants.STATUS_MSISDN_REQUIRED).toString();
		}
		if (params.get("msisdn") != null && service.subscribers != null && !service.subscribers.contains(params.get("msisdn"))) {
			return answer.put("status", Constants.STATUS_INVALID_MSISDN).toString();
		}
		Transaction transaction = new Transaction();
		transaction.id = String.valueOf(nextId++);
		transaction.service = service;
		transaction.params = params;
		transactions.put(transaction.id, transaction);
		answer.put("status", Constants.STATUS_SUCCESS);
		answer.put("transactionid", transaction.id);
		return answer.toString();
	}

	private String poll(Transaction transaction) throws JSONException {
		JSONObject answer = new JSONObject();
		if (transaction == null) {
			return answer.put("status", Constants.STATUS_FAILED).toString();
		}
		answer.put("transactionId", transaction.id);
		if (!transaction.instructed) {
			transaction.instructed = true;
			Service service = transaction.service;
			answer.put("status", Constants.STATUS_SUCCESS);
			answer.put("sessionStatus", Constants.STATUS_ACCEPTED);
			answer.put("action", service.pinRequired && !transaction.pinAccepted ? Constants.FLOW_PIN : service.flow);
			answer.put("shortCode", service.shortCode);
			answer.put("smsBody", service.smsBody);
			answer.put("mtShortCode", service.mtShortCode);
			if (service.url != null) {
				answer.put("urlRedirect", address() + service.url);
			}
			return answer.toString();
		}
		if (transaction.message != null) {
			answer.put("message", transaction.message);
		}
		return answer.put("status", transaction.status).toString();
	}

	private String intervals(Service service) throws JSONException {
		JSONObject answer = new JSONObject();
		if (service == null) {
			return answer.put("status", Constants.STATUS_UNEXISTING_SERVICE).toString();
		}
		answer.put("status", service.status);
		answer.put("name", service.name);
		answer.put("currency", service.currency);
		answer.put("item", service.item);
		answer.put("uuid", UUID.randomUUID().toString());
		answer.put("intervals", service.intervals);
		return answer.toString();
	}

	/**
	 * A subscribe or unsubscribe answers its instruction at once, so its transaction starts
	 * instructed: every poll answers its status, pending until the caller marks it.
	 */
	private String createSubscriptionTransaction(Map<String, String> params, boolean unsubscribe) throws JSONException {
		Service service = catalog.get(params.get("apikey"));
		JSONObject answer = new JSONObject();
		if (service == null) {
			return answer.put("status", Constants.STATUS_INVALID_REQUEST).toString();
		}
		Transaction transaction = new Transaction();
		transaction.id = String.valueOf(nextId++);
		transaction.service = service;
		transaction.params = params;
		transaction.instructed = true;
		transactions.put(transaction.id, transaction);
		answer.put("status", Constants.STATUS_SUCCESS);
		answer.put("transactionId", transaction.id);
		answer.put("action", service.flow);
		answer.put("shortCode", service.shortCode);
		answer.put("smsBody", unsubscribe ? service.unsubscribeSmsBody : service.smsBody);
		return answer.toString();
	}

	private String updatePin(Transaction transaction, String pin) throws JSONException {
		JSONObject answer = new JSONObject();
		if (transaction == null || !transaction.service.pin.equals(pin)) {
			return answer.put("status", Constants.STATUS_FAILED).toString();
		}
		transaction.pinAccepted = true;
		transaction.instructed = false;
		return answer.put("status", Constants.STATUS_CODE_SUCCESSFUL_TRANSACTION).put("transactionid", transaction.id).toString();
	}

	private String confirm(Transaction transaction, String confirmed) throws JSONException {
		JSONObject answer = new JSONObject();
		if (transaction == null || !"yes".equals(confirmed)) {
			return answer.put("status", Constants.STATUS_FAILED).toString();
		}
		return answer.put("status", Constants.CONFIRMATION_SUCCESS).put("transactionid", transaction.id).toString();
	}

	private static Map<String, String> decode(String form) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (form == null || form.length() == 0) {
			return values;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
