/*
 * Checks that giving a WaitDialog button empty text hides that button after it was shown. The
 * other button stays visible; both are looked up by numeric view id.
 */
package c.mpayments.android.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaitDialogTest {

	@Test
	public void emptyTextHidesAButtonThatWasShown() {
		WaitDialog dialog = new WaitDialog(RuntimeEnvironment.getApplication());
		dialog.setLeftButton("Wait", null);
		dialog.setRightButton("Cancel", null);
		dialog.setRightButton("", null);
		assertEquals(View.VISIBLE, dialog.findViewById(198001504).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(198001506).getVisibility());
	}
}
