/*
 * Input connection that turns the IME Next action into moving focus to the nearest view below the
 * target. The action is reported as handled even when no such view exists, and every other action
 * goes to BaseInputConnection.
 */
package app.widget.input;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

public class SearchInputConnection extends BaseInputConnection {
	public final View view;

	public SearchInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		view = targetView;
	}

	@Override
	public boolean performEditorAction(int actionCode) {
		switch (actionCode) {
		case EditorInfo.IME_ACTION_NEXT:
			View v = view.focusSearch(View.FOCUS_DOWN);
			if (v != null) {
				// A found view that refuses focus raises IllegalStateException instead of being
				// skipped.
				if (!v.requestFocus(View.FOCUS_DOWN)) {
					throw new IllegalStateException("focus search returned a view that wasn't able to take focus!");
				}
			}
			return true;
		}
		return super.performEditorAction(actionCode);
	}
}
