/*
 * Runs on a worker thread: posts the value from the session's getPaymentUrl as the pin parameter
 * to the transaction endpoint, retrying until a parsed response arrives, and reports the result to
 * the operation's handler as message codes 1 (completed), 2 (failed), 4 (canceled) or 5 (show wait
 * dialog). It shares startTime and dialogRef with the operation, whose dialog listeners reset
 * startTime or clear dialogRef; the loop reads both to decide when to request the wait dialog.
 * Interrupting the thread, as the Cancel listener does, ends the task with a cancel message.
 */
package c.mpayments.android.operation;

import android.text.TextUtils;

import c.mpayments.android.model.status.TransactionResponse;
import c.mpayments.android.response.ResponseParser;
import c.mpayments.android.util.HttpConnection;
import c.mpayments.android.util.HttpRequest;
import c.mpayments.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;

/**
 * The PinUpdateTask class represents the task which Thread executes. This
 * class sends request to the payment server with the provided PIN, parses the
 * response and sends corresponding messages using the Handler if necessary.
 * 
 */
class PinUpdateTask implements Runnable {
	
	final PinUpdateTransactionOperation operation;
	
	PinUpdateTask(PinUpdateTransactionOperation op) {
		operation = op;
	}
	
	/**
	 * Each normal exit sends one final message, 1, 2 or 4, and returns; code 5 may be sent any
	 * number of times along the way.
	 */
	public void run() {
		
		//keep the starting time of the task
		operation.startTime = System.currentTimeMillis();
		
		String transactionId = operation.getSession().getStatusResponse().getTransactionId().toString();
		
		// A null value fails the task at once, before any request is built or sent.
		String pin = operation.getSession().getPaymentUrl();
		if (pin == null) {
			Logger.debug("PIN is null. Sending 'OPERATION_FAILED' message.",
					"PinUpdateTransactionOperation");
			operation.handler.sendEmptyMessage(2);
			return;
		}
		
		String transactionUpdateUrl = null;
		HttpConnection request = null;
		transactionUpdateUrl = "https://api.payments.example/api/payment/1_2/transaction/" + transactionId;
        // The request is built once and reused on every retry, so the URL, header and pin
        // parameter are set only here.
        request = new HttpRequest(operation.getSession().getContext(), transactionUpdateUrl);
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        request.addParameter("pin", pin);
		
        //the PIN itself is not written to the log
        Logger.debug(String.format("Sending parameters '%s=%s', '%s=%s'", 
                "transactionid", transactionId, 
                "pin", "****"), "PinUpdateTransactionOperation");
        
        // Declared outside the loop so it can still be checked after the loop ends.
        int retryCount = 0;
        // Up to 50 attempts with a 2000 ms sleep after each failed one, so the task can keep
        // trying for about 100 seconds plus request time.
        for (; retryCount < 50; retryCount++)
        {
            TransactionResponse response;
            try
            {
                request.execute(HttpRequest.POST);
                String responseStr = request.getResponse();
                // An empty body, or one the parser turns into null, counts as a failed try and
                // falls through to the retry delay, just like an exception.
                if (!TextUtils.isEmpty(responseStr))
                {
                	Logger.debug(responseStr);
                    response = ResponseParser.parsePaymentResult(responseStr);
                    if (response != null) 
                    {
                        Logger.debug("Received confirmation with status '" + response.getStatus() + "'", "PinUpdateTransactionOperation");
                    	
                        //first check if thread was interrupted; this is done so that
                        //if the thread was interrupted, then we don't send any other message
                        if (Thread.interrupted()) {
                        	// Checked only after a response is parsed, so a response that arrives
                        	// after Cancel yields a cancel message instead of success or failure.
                        	Logger.debug("Thread interrupted.", "PinUpdateTransactionOperation");
                        	
                			Logger.debug("Sending 'OPERATION_CANCELED' message.", "PinUpdateTransactionOperation");
                	        operation.handler.sendEmptyMessage(4);
                        	
                			return;
                        }

                    	// Any status other than the success constant is final: the task reports
                    	// failure and does not retry.
                    	if (response.getStatus().equals(c.mpayments.android.util.Constants.STATUS_CODE_SUCCESSFUL_TRANSACTION)) {
                			Logger.debug("Sending 'OPERATION_COMPLETED' message.", "PinUpdateTransactionOperation");
                			operation.handler.sendEmptyMessage(1);
                			return;
                		} else {
                			Logger.debug("Sending 'OPERATION_FAILED' message.", "PinUpdateTransactionOperation");
                			operation.handler.sendEmptyMessage(2);
                			return;
                		}
                    }
                    	
                }
            } catch (SSLException ex) {
            	// Each caught exception only marks this try as failed; the SSL and JSON handlers
            	// come first so their log messages are more specific.
            	Logger.debug("Error during executing SSL request.", "PinUpdateTransactionOperation");
            	ex.printStackTrace();
            } catch (JSONException ex) {
            	Logger.debug("Exception ocurred when parsing response.", "PinUpdateTransactionOperation");
            	ex.printStackTrace();
            }  catch (Exception e) {
            	Logger.debug("Exception occured when communicating with Acmepay server.", "PinUpdateTransactionOperation");
            	e.printStackTrace();
            }
            
            Logger.debug("Try #" + (retryCount + 1) + " failed. Retrying after 2000ms...", "PinUpdateTransactionOperation");

            try
            {
                // An interrupt during this sleep throws InterruptedException, which ends the task
                // with a cancel message.
                Thread.sleep(2000L);
            }
            catch (InterruptedException e) {
            	Logger.debug("Wait interrupted.", "PinUpdateTransactionOperation");
            	
    			Logger.debug("Sending 'OPERATION_CANCELED' message.", "PinUpdateTransactionOperation");
    	        operation.handler.sendEmptyMessage(4);
            	
    			return;
            }
            
            //check that the waiting time has passed since the start time
            //and that the dialog isn't already shown
            if (System.currentTimeMillis() - operation.startTime >= 20000L 
            		&& operation.dialogRef == null) {
            	// With startTime at 0, the first check at or after 20000 ms sends code 5; the Wait
            	// and Back listeners reset startTime, so the next request waits another 20000 ms.
            	Logger.debug("Wait time (20000ms) exceeded.", "PinUpdateTransactionOperation");
            	Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", "PinUpdateTransactionOperation");
            	
    	        operation.handler.sendEmptyMessage(5);
            }
        }
        
        //the confirmation request did not succeed
        if (retryCount >= 50) {
    		// Reached only after all 50 tries fail, because every other exit from the loop
    		// returns.
    		Logger.debug("Reached MAX_RETRY_COUNT (50)", "PinUpdateTransactionOperation");
    		Logger.debug("Sending 'OPERATION_FAILED' message.", "PinUpdateTransactionOperation");
			operation.handler.sendEmptyMessage(2);
			return;
        }
	}
	
}
