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

import app.core.FusionIds;
import app.core.FusionLayouts;
import app.core.FusionStyleables;

import b.t.y;

/**
 * Dialog fragment with up to three buttons. Each button runs its listener, if one is set, and then
 * calls a(false, false).
 */
public class AlertDialogFragment extends b.k.a.c_2 implements DialogInterface, View.OnClickListener {
	public LinearLayout contentLayout = null;
	public TextView message = null;
	public Button positiveButton = null;
	public Button negativeButton = null;
	public Button neutralButton = null;
	public DialogInterface.OnClickListener positiveListener = null;
	public DialogInterface.OnClickListener neutralListener = null;
	public DialogInterface.OnClickListener negativeListener = null;
	
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(o()).inflate(FusionLayouts.fusion__alert_fragment, container, false);
		TextView title = view.findViewById(FusionIds.title);
		contentLayout = view.findViewById(FusionIds.fusion__content);
		message = view.findViewById(FusionIds.fusion__message);
		positiveButton = (Button)view.findViewById(FusionIds.fusion__button_positive);
		neutralButton = (Button)view.findViewById(FusionIds.fusion__button_neutral);
		negativeButton = (Button)view.findViewById(FusionIds.fusion__button_negative);
		
		// Title and message are read from the args bundle, keyed by the decimal string of each
		// styleable index.
		Bundle args = g_2;
		// Specific styled properties
		args.getInt(Integer.toString(FusionStyleables.app_dialog_AlertDialog_android_icon));
		String titleText = args.getString(Integer.toString(FusionStyleables.app_dialog_AlertDialog_android_title));
		String messageText = args.getString(Integer.toString(FusionStyleables.app_dialog_AlertDialog_android_text));
		Dialog dialog = f0;
		if (dialog != null) {
			dialog.setTitle(titleText);
		}
		// Set the text values
		message.setText(messageText);
		
		positiveButton.setOnClickListener(this);
		neutralButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		
		return view;
	}
	
	
	/**
	 * Needs J() to return a Context. The title is applied only while f0 holds a Dialog.
	 */
	public void setTitleRes(int resId) {
		Context context = J();
		String title = context.getString(resId);
		Dialog dialog = f0;
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Stays 0 for any other view id. The DialogInterface button constants are all nonzero (-1,
		// -2, -3), so 0 means no button was hit.
		int clickedActionId = 0;
		int id = v.getId();
		if (id == FusionIds.fusion__button_positive) {
			if (positiveListener != null) {
				positiveListener.onClick(this, BUTTON_POSITIVE);
			}
			clickedActionId = BUTTON_POSITIVE;
		}
		else if (id == FusionIds.fusion__button_neutral) {
			if (neutralListener != null) {
				neutralListener.onClick(this, BUTTON_NEUTRAL);
			}
			clickedActionId = BUTTON_NEUTRAL;
		}
		else if (id == FusionIds.fusion__button_negative) {
			if (negativeListener != null) {
				negativeListener.onClick(this, BUTTON_NEGATIVE);
			}
			clickedActionId = BUTTON_NEGATIVE;
		}
		// Only a click on one of the three buttons reaches a(false, false), and only after that
		// button's listener has run.
		if (clickedActionId != 0) {
			a(false, false);
		}
	}
	
	
	/**
	 * which must be BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE. The listener replaces any
	 * earlier one for that button.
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
	public void a(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.a(context, attrs, savedInstanceState);
		k( y.a(context, attrs, FusionStyleables.app_dialog_AlertDialog) );
	}


	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
	}


	@Override
	public void cancel() {
	}
	
	
	public void setMessage(CharSequence message) {
		this.message.setText(message);
		// Null or empty text hides the message view rather than leaving a blank area.
		this.message.setVisibility( !TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE );
	}
}
