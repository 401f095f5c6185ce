/*
 * Abstract base for a unit of work driven by its host's lifecycle. It holds the OperationContext
 * that receives results and the PaymentSession it acts on. Each subclass supplies run plus the
 * stop, destroy, pause, resume and recreate hooks.
 */
package c.mpayments.android.core;

import c.mpayments.android.response.PaymentSession;

public abstract class Operation implements Runnable {
	protected OperationContext controller = null;
	public PaymentSession session = null;
	
	public Operation(OperationContext controller, PaymentSession session) {
		this.controller = controller;
		this.session = session;
	}
	
	@Override
	public abstract void run();
	
	public abstract void stop();
	
	public abstract void destroy();
	
	public abstract void pause();
	
	public abstract void resume();
	
	public abstract void recreate();

	public OperationContext getController() {
		return controller;
	}

	/**
	 * Subclasses may override this to keep their own typed reference to the controller in step.
	 */
	public void setController(OperationContext controller) {
		this.controller = controller;
	}
	
	public PaymentSession getSession() {
		return session;
	}
}
