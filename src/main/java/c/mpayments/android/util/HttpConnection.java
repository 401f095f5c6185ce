package c.mpayments.android.util;

import java.io.IOException;

/**
 * An HTTP request to the payment server. Method 1 is GET with the parameters in the query, 2 is
 * POST with the parameters in a form body.
 */
public interface HttpConnection {

	/** Adds a parameter; a null value is left out. */
	void addParameter(String name, String value);

	/**
	 * In HttpRequest, setting a name again replaces its value.
	 */
	void setHeader(String name, String value);

	void setUrl(String url);

	void setMethod(int method);

	/** Same as setMethod. */
	void setRequestType(int method);

	/** Sends the request with the method set and returns the response body. */
	String execute() throws IOException;

	/** Sends the request with the given method; the body is then read with getResponse(). */
	void execute(int method) throws IOException;

	/**
	 * Body of the last request; in HttpRequest, null before any request.
	 */
	String getResponse();

	/**
	 * HTTP status of the last request; in HttpRequest, -1 before any request.
	 */
	int getResponseCode();
}
