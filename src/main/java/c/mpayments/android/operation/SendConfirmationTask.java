/*
 * Posts the confirmation for the session's transaction id and keeps posting until the reply
 * settles. Each reply is parsed into a TransactionResponse. CONFIRMATION_SUCCESS sends code 1;
 * pending or unreadable replies lead to a 2000 ms sleep and another try; any other status sends
 * code 2. An interrupt ends with code 4, and 50 tries without a final status end with code 2.
 */
package c.mpayments.android.operation;

import android.text.TextUtils;

import c.mpayments.android.response.ResponseParser;
import c.mpayments.android.model.status.TransactionResponse;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class SendConfirmationTask implements Runnable {
	final SendConfirmationOperation operation;
	
	SendConfirmationTask(SendConfirmationOperation op) {
		operation = op;
	}
	
	@Override
	public void run() {
		// record the time when request was initiated
		operation.waitStartTime = System.currentTimeMillis();
		
		String transactionId = operation.getSession().getStatusResponse().getTransactionId()
			.toString();
		
		// create URL
		String url = "https://api.paygate.example/1/api/dmb/transaction/" + transactionId;
		
		// create params
		String apiKey = operation.getSession()
			.getRequest().getApiKey();
		String username = "username";
		String password = "password";
		// The server gets "yes" or "no" from the operation's confirmed flag.
		String confirmed = "no";
		if (operation.confirmed) {
			confirmed = "yes";
		}
		String accessChannel = "android";
		
		HttpConnection client = 
			new HttpRequest(operation.getSession().getContext(), url);
		client.addParameter("apikey", apiKey);
		client.addParameter("username", username);
		client.addParameter("password", password);
		client.addParameter("confirmed", confirmed);
		client.addParameter("accesschannel", accessChannel);
		
		// The API key is logged masked as "***"; the other values are logged as sent.
		Logger.debug(String.format("Sending parameters '%s=%s', '%s=%s', '%s=%s', " +
			"'%s=%s', '%s=%s'.",
			"apikey", "***", 
			"username", username, 
			"password", password, 
			"confirmed", confirmed,
			"accesschannel", accessChannel),
			"SendConfirmationOperation");
		
		for (int i = 0; i < SendConfirmationOperation.MAX_RETRIES; i++) {
			try {
				// The same client and parameters are reused on every try.
				client.execute(HttpRequest.POST);
				
				String confirmationResponse = client.getResponse();
				if (! TextUtils.isEmpty(confirmationResponse)) {
					Logger.log(confirmationResponse);
					TransactionResponse response = ResponseParser
							.parsePaymentResult(confirmationResponse);
					
					if (response != null) {				
						Logger.debug("Received confirmation with status '" + 
							response.getStatus() + "'", "SendConfirmationOperation");
								
						// if thread is interrupted stop here
						if (Thread.interrupted()) {
							Logger.debug("Thread interrupted.", "SendConfirmationOperation");
							Logger.debug("Sending 'OPERATION_CANCELED' message.", "SendConfirmationOperation");
							operation.handler.sendEmptyMessage(4);
							return;
						}
		
						// parse confirmation response
						if (response.getStatus().equals(Constants.CONFIRMATION_SUCCESS)) {
							Logger.debug("Sending 'OPERATION_COMPLETED' message.", "SendConfirmationOperation");
							operation.handler.sendEmptyMessage(1);
							return;
						} else if (! response.getStatus().equals(Constants.CONFIRMATION_PENDING)) {
							Logger.debug("Sending 'OPERATION_FAILED' message.", "SendConfirmationOperation");
							operation.handler.sendEmptyMessage(2);
							return;
						}
					}
				}
			} catch (SSLException e) {
				Logger.debug("Error during executing SSL request.", "SendConfirmationOperation");
				e.printStackTrace();
				
				// Sets the client's URL again to the same transaction URL before the next try.
				client.setUrl("https://api.paygate.example/1/api/dmb/transaction/" + transactionId);
			} catch (JSONException e) {
				Logger.debug("Exception ocurred when parsing response.", "SendConfirmationOperation");
				e.printStackTrace();
			} catch (Exception e) {
				Logger.debug("Exception occured when communicating with Paygate server.", "SendConfirmationOperation");
				e.printStackTrace();
			}
			
			Logger.debug("Try #" + (i + 1) + " failed. Retrying after 2000ms...", "SendConfirmationOperation");
			
			try {
				Thread.sleep(SendConfirmationOperation.RETRY_DELAY_MS);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted.", "SendConfirmationOperation");
				Logger.debug("Sending 'OPERATION_CANCELED' message.", "SendConfirmationOperation");
				operation.handler.sendEmptyMessage(4);
				return;
			}
			
			// check if wait time has been exceeded
			if (System.currentTimeMillis() - operation.waitStartTime >= SendConfirmationOperation.WAIT_TIMEOUT_MS) {
				// time exceeded, display wait dialog
				if (operation.waitDialogRef == null) {
					Logger.debug("Wait time (20000ms) exceeded.", "SendConfirmationOperation");
					Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", "SendConfirmationOperation");
					operation.handler.sendEmptyMessage(5);
				}
			}
		}
		
		Logger.debug("Reached MAX_RETRY_COUNT (50)", "SendConfirmationOperation");
		Logger.debug("Sending 'OPERATION_FAILED' message.", "SendConfirmationOperation");
		operation.handler.sendEmptyMessage(2);
	}
}
