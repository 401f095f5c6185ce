/*
 * Sends one HTTP request per execute call through HttpURLConnection and keeps the status code and
 * body of the last one for getResponse and getResponseCode. Callers set the url, method,
 * parameters and headers first. Execute then encodes the parameters as a UTF-8 form string, which
 * goes in the query for GET or in the body for POST. When the server property is set, it swaps the
 * scheme, host and port of the URL. It reads the body, using the error stream from 400 up.
 * Parameters, headers and the method stay on the instance between calls.
 */
package c.mpayments.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HttpConnection on HttpURLConnection. When the system property "c.mpayments.android.server" is
 * set (for example "http://127.0.0.1:12345"), every request goes to that address instead of the
 * scheme, host and port of its URL, keeping the path and query.
 */
public class HttpRequest implements HttpConnection {

	private static final String TAG = "HttpRequest";

	/**
	 * Only GET and POST are checked. Any other value is sent with request method GET, and its
	 * parameters are put neither in the query nor in a body.
	 */
	public static final int GET = 1;

	public static final int POST = 2;

	private static final String SERVER_PROPERTY = "c.mpayments.android.server";

	private static final int CONNECT_TIMEOUT_MS = 15000;

	private static final int READ_TIMEOUT_MS = 30000;

	private String url;

	private int method = GET;

	/**
	 * Insertion order fixes the order of the encoded pairs. Adding a name again replaces its value
	 * but keeps its first position.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * Stays null, and responseCode stays -1, until an execute call reads a status. A call that
	 * throws before that leaves the previous values in place.
	 */
	private String response = null;

	private int responseCode = -1;

	/** The context is not needed to send; the url may be null and set later with setUrl. */
	public HttpRequest(Context context, String url) {
		this.url = url;
	}

	@Override
	public void addParameter(String name, String value) {
		// Null values are skipped, so URLEncoder never receives a null value. A null value for a
		// name already present keeps the old value.
		if (value != null) {
			parameters.put(name, value);
		}
	}

	@Override
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void setMethod(int method) {
		this.method = method;
	}

	@Override
	public void setRequestType(int method) {
		setMethod(method);
	}

	@Override
	public void execute(int method) throws IOException {
		// The method is stored on the instance, so later calls to execute() without a method use
		// it too.
		setMethod(method);
		execute();
	}

	@Override
	public String execute() throws IOException {
		String query = encodeParameters();
		String target = url;
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0) {
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			target = server + new URL(url).getFile();
		}
		if (method == GET && query.length() > 0) {
			// A URL that already has a query gets "&". For example, "/x?a=1" plus "b=2" gives
			// "/x?a=1&b=2".
			target = target + (target.indexOf('?') < 0 ? "?" : "&") + query;
		}

		// Logs the url as given, not the rewritten target, and without the parameters.
		Logger.debug((method == POST ? "POST " : "GET ") + url, TAG);
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setUseCaches(false);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (method == POST) {
				// The length is taken in UTF-8 bytes, not characters, because the fixed streaming
				// length must match the bytes written exactly.
				byte[] body = query.getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				// Headers are applied before this check, so a Content-Type set by the caller is
				// kept.
				if (!headers.containsKey("Content-Type")) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
				// Must come before getOutputStream. The body then goes out with a Content-Length
				// instead of being buffered or chunked.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			} else {
				connection.setRequestMethod("GET");
			}

			responseCode = connection.getResponseCode();
			// For 400 and above, the body comes from the error stream, which can be null. In that
			// case the response is the empty string.
			InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			response = in == null ? "" : read(in);
			Logger.debug("Response code " + responseCode + " for " + url, TAG);
			return response;
		} finally {
			// Runs even when writing or reading throws, so the connection is released on every
			// path.
			connection.disconnect();
		}
	}

	@Override
	public String getResponse() {
		return response;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Example: a="x y" and b="é" give "a=x+y&b=%C3%A9", because URLEncoder turns a space into "+".
	 * No parameters give "".
	 */
	private String encodeParameters() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(parameter.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
