/*
 * Builds a dialog from a layout that holds a message, a content container and three buttons. Its
 * title and message text come from the arguments bundle, which onInflate fills from XML attributes
 * keyed by the decimal string of each styleable index. onCreateView finds the views and sends
 * every button click to onClick. onClick runs the listener stored by setButton and then dismisses.
 * setButton and setMessage work on the views found in onCreateView, so they need it to have run
 * first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evratix.notal.R;

import support.util.ContextUtils;

/**
 * Dialog fragment with up to three buttons. Each button runs its listener, if one is set, and then
 * calls dismiss().
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface, View.OnClickListener {
	public LinearLayout contentLayout = null;
	public TextView message = null;
	public Button positiveButton = null;
	public Button negativeButton = null;
	public Button neutralButton = null;
	public DialogInterface.OnClickListener positiveListener = null;
	public DialogInterface.OnClickListener neutralListener = null;
	public DialogInterface.OnClickListener negativeListener = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater argument goes unused; the layout is inflated through the activity and not
		// attached to container, since the framework attaches the returned view itself.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fusion__alert_fragment, container, false);
		TextView title = view.findViewById(R.id.title);
		contentLayout = view.findViewById(R.id.fusion__content);
		message = view.findViewById(R.id.fusion__message);
		positiveButton = view.findViewById(R.id.fusion__button_positive);
		neutralButton = view.findViewById(R.id.fusion__button_neutral);
		negativeButton = view.findViewById(R.id.fusion__button_negative);
		
		// Needs a Bundle here, such as the one onInflate stores. Each key is a styleable index as
		// a string, so index 3 would be read from "3".
		Bundle args = getArguments();
		// Specific styled properties
		args.getInt(Integer.toString(R.styleable.app_dialog_AlertDialog_android_icon));
		String titleText = args.getString(Integer.toString(R.styleable.app_dialog_AlertDialog_android_title));
		String messageText = args.getString(Integer.toString(R.styleable.app_dialog_AlertDialog_android_text));
		// getDialog() is null when the fragment is shown as an embedded view rather than as a
		// dialog, and then no title is set.
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setTitle(titleText);
		}
		// Set the text values
		message.setText(messageText);
		
		// All three buttons share this fragment as their listener, and onClick tells them apart by
		// view id.
		positiveButton.setOnClickListener(this);
		neutralButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		
		return view;
	}
	
	
	/**
	 * Needs getContext() to return a Context. The title is applied only while getDialog() holds a Dialog.
	 */
	public void setTitleRes(int resId) {
		Context context = getContext();
		String title = context.getString(resId);
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// 0 means no known button; the DialogInterface BUTTON_ constants are negative, so a
		// matched button never leaves it at 0.
		int clickedActionId = 0;
		int id = v.getId();
		if (id == R.id.fusion__button_positive) {
			if (positiveListener != null) {
				positiveListener.onClick(this, BUTTON_POSITIVE);
			}
			clickedActionId = BUTTON_POSITIVE;
		}
		else if (id == R.id.fusion__button_neutral) {
			if (neutralListener != null) {
				neutralListener.onClick(this, BUTTON_NEUTRAL);
			}
			clickedActionId = BUTTON_NEUTRAL;
		}
		else if (id == R.id.fusion__button_negative) {
			if (negativeListener != null) {
				negativeListener.onClick(this, BUTTON_NEGATIVE);
			}
			clickedActionId = BUTTON_NEGATIVE;
		}
		// Only a click on one of the three buttons reaches dismiss(), and only after that
		// button's listener has run.
		if (clickedActionId != 0) {
			dismiss();
		}
	}
	
	
	/**
	 * Stores listener for the chosen button, replacing any earlier one, and labels that button
	 * with textId. A nonzero textId makes the button visible. The button views come from
	 * onCreateView, so this must run after it.
	 */
	public void setButton(int which, int textId, DialogInterface.OnClickListener listener) {
		Button button = null;
		switch (which) {
			case BUTTON_POSITIVE: {
				button = positiveButton;
				positiveListener = listener;
				break;
			}
			case BUTTON_NEUTRAL: {
				button = neutralButton;
				neutralListener = listener;
				break;
			}
			case BUTTON_NEGATIVE: {
				button = negativeButton;
				negativeListener = listener;
				break;
			}
		}
		button.setText(textId);
		button.setVisibility( (textId != 0) ? View.VISIBLE : View.GONE );
	}
	
	
	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);
		// The attributes of the XML tag become the arguments that onCreateView reads back.
		setArguments( ContextUtils.readAttributes(context, attrs, R.styleable.app_dialog_AlertDialog) );
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void cancel() {
	}
	
	
	/**
	 * A null or empty message hides the message view; any other text shows it.
	 */
	public void setMessage(CharSequence message) {
		this.message.setText(message);
		this.message.setVisibility( !TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE );
	}
}
