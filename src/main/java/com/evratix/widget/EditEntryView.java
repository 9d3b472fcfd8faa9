package com.evratix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

/**
 * Entry whose value is edited in a single line text field. Text changes are reported to the value
 * change listener, and focus changes of the field to this view's focus change listener as changes
 * of this view.
 */
public class EditEntryView extends EntryView {
	private final EditText editText;
	
	
	public EditEntryView(Context context, AttributeSet attrs) {
		this(context, attrs, new EditText(context));
	}
	
	private EditEntryView(Context context, AttributeSet attrs, EditText editText) {
		super(context, attrs, editText);
		this.editText = editText;
		editText.setSingleLine(true);
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (onValueChangeListener != null)
					onValueChangeListener.onValueChanged(EditEntryView.this, s.toString());
			}
		});
		
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				OnFocusChangeListener listener = getOnFocusChangeListener();
				if (listener != null)
					listener.onFocusChange(EditEntryView.this, hasFocus);
			}
		});
	}
	
	public void setStringValue(String value) {
		editText.setText(value);
	}
	
	public String getStringValue() {
		return editText.getText().toString();
	}
	
	/**
	 * Shows message as the text field's error, with the drawable iconResId as its icon.
	 */
	public void showError(String message, int iconResId) {
		Drawable icon = ContextCompat.getDrawable(getContext(), iconResId);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		editText.setError(message, icon);
	}
	
	/**
	 * The text field has no id of its own, so this view keeps its text across recreation.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("super", super.onSaveInstanceState());
		state.putString("value", getStringValue());
		return state;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(((Bundle) state).getParcelable("super"));
		setStringValue(((Bundle) state).getString("value"));
	}
	
	/**
	 * As in EntryView; a null error also clears the text field's error.
	 */
	@Override
	public void setError(CharSequence error) {
		super.setError(error);
		if (error == null)
			editText.setError(null);
	}
}
