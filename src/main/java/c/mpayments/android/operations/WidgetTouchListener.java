package c.mpayments.android.operations;

import android.view.MotionEvent;
import android.view.View;

/**
 * Before API level 11 a WebView inside a dialog does not take the focus by itself, so its input
 * fields would get no keyboard; a touch gives it the focus.
 */
class WidgetTouchListener implements View.OnTouchListener {

	final ShowHtmlWidgetOperation operation;

	WidgetTouchListener(ShowHtmlWidgetOperation operation) {
		this.operation = operation;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down and up events are handled, and focus is requested only while the view lacks
		// it.
		if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
				&& !v.hasFocus()) {
			v.requestFocus();
		}
		// Returning false leaves the touch unconsumed, so the WebView still handles it as usual.
		return false;
	}

}
