package c.mpayments.android.dialog;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Builds the root container shared by the library's dialogs. Callers add their children and set
 * the background themselves.
 */
final class DialogLayoutFactory {

	/**
	 * Private, so the class is used only through createRootLayout.
	 */
	private DialogLayoutFactory() {
	}

	static LinearLayout createRootLayout(Context context) {
		LinearLayout root = new LinearLayout(context);
		// Full width, with height fitting the children. Children stack top to bottom.
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(rootParams);
		root.setOrientation(LinearLayout.VERTICAL);
		return root;
	}
}
