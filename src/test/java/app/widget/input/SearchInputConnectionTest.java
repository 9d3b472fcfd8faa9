/*
 * Stacks two edit fields in a vertical layout and focuses the top one. A SearchInputConnection on
 * that field must report the next action as handled and move focus to the field below.
 */
package app.widget.input;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchInputConnectionTest {
	@Test
	public void actionNextMovesFocusToTheViewBelow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText first = new EditText(activity);
		EditText second = new EditText(activity);
		layout.addView(first);
		layout.addView(second);
		activity.setContentView(layout);
		// Runs pending main-looper work after setting the content view, before focus is requested
		// and moved.
		shadowOf(Looper.getMainLooper()).idle();
		first.requestFocus();

		assertTrue(new SearchInputConnection(first, true).performEditorAction(EditorInfo.IME_ACTION_NEXT));
		assertTrue(second.isFocused());
	}
}
