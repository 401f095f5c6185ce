package c.mpayments.android.operations;

import android.os.Handler;
import android.os.Looper;


import java.util.TimerTask;

/**
 * Fires once, on the timer thread, after the web page has been shown for a while; the page is then
 * hidden on the main thread and the user is asked whether to keep waiting.
 */
class HideTimerTask extends TimerTask {

	final ShowHtmlWidgetOperation operation;

	HideTimerTask(ShowHtmlWidgetOperation operation) {
		this.operation = operation;
	}

	@Override
	public void run() {
		// TimerTask.run executes on the Timer's own thread, and dialogs may be touched only on the
		// main thread, so all work is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Nothing to hide once the user has left the page or the operation has stopped.
				if (operation.webPageDialogRef != null && operation.webPageDialogRef.get() != null
						&& operation.webPageDialogRef.get().isShowing()) {
					operation.hideWebPage();
				}
			}
		});
	}

}
