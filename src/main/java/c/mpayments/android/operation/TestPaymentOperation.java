package c.mpayments.android.operation;

import android.os.Handler;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.response.PaymentSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

/**
 * The operation that simulates test payment scenario.
 */
public class TestPaymentOperation extends Operation {
	
	/**
	 * Runs DelayRunnable, which sleeps and then posts the result to handler.
	 */
	private Thread worker = null;

	private boolean showProcessing = true;
	
	/** Success message. */
	private static final int MSG_SUCCESS = 0;
	/** Cancel message. */
	private static final int MSG_CANCEL = 1;
	
	
	Handler handler = new TestPaymentHandler(this);
	
	/**
	 * Operation constructor.
	 * @param controller action listener
	 * @param session response session.
	 */
	public TestPaymentOperation(OperationContext controller, PaymentSession session) {
		super(controller, session);
	}
	
	/**
	 * Operation constructor.
	 * @param controller action listener
	 * @param session response session.
	 * @param showProcessing whether 'processing' notification should be shown to the user
	 */
	public TestPaymentOperation(OperationContext controller, PaymentSession session, boolean showProcessing) {
		super(controller, session);
		this.showProcessing = showProcessing;
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		// The thread is created before the processing message is set and started after it, so the
		// message is in place before any result can arrive.
		worker = new Thread(new DelayRunnable(this));
		if(showProcessing) {
			getSession().setProcessingMessage(StringResources.getString(getSession().getContext(), "processing_please_wait") + "\n" + StringResources.getString(getSession().getContext(), "processing_in_test_mode"));
		}
		
		worker.start();
	}

	
	@Override
	public void stop() {
		Logger.debug( "Stopping." , "TestPaymentOperation");
		// Interrupting the sleep makes DelayRunnable post a cancel instead of success. Stopping
		// after the thread has finished does nothing.
		if(worker != null && worker.isAlive()) {
			worker.interrupt();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void destroy() {
	}

	/** {@inheritDoc} */
	@Override
	public void pause() {
	}

	/** {@inheritDoc} */
	@Override
	public void resume() {
	}

	/** {@inheritDoc} */
	@Override
	public void recreate() {
	}
}
