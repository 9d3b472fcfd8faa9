package com.evratix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.evratix.notal.R;

/**
 * Dialog preference that stores an int between MIN and MAX, chosen with a seek bar. The default
 * comes from android:defaultValue.
 */
public class SeekBarPreference extends DialogPreference {
	public static final int MIN = 8;
	public static final int MAX = 32;
	
	private int value;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.seekbar_preference);
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Sets and stores the value.
	 */
	public void setValue(int value) {
		this.value = value;
		persistInt(value);
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, MIN);
	}
	
	@Override
	protected void onSetInitialValue(Object defaultValue) {
		// Without a default the stored value is read.
		setValue(getPersistedInt(defaultValue == null ? value : (Integer)defaultValue));
	}
	
	/**
	 * Dialog of a SeekBarPreference, opened with the preference's key as the "key" argument. The
	 * value is stored when the dialog closes with the positive button.
	 */
	public static class SeekBarDialogFragment extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {
		private SeekBar seekBar;
		private TextView valueView;
		
		@Override
		protected void onBindDialogView(View view) {
			super.onBindDialogView(view);
			seekBar = view.findViewById(R.id.seekbar);
			valueView = view.findViewById(R.id.seekbar_value);
			// The seek bar counts from 0, so its progress is the value less MIN.
			seekBar.setMax(MAX - MIN);
			seekBar.setOnSeekBarChangeListener(this);
			seekBar.setProgress(((SeekBarPreference)getPreference()).getValue() - MIN);
			valueView.setText(Integer.toString(seekBar.getProgress() + MIN));
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			valueView.setText(Integer.toString(progress + MIN));
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onDialogClosed(boolean positiveResult) {
			if (positiveResult) {
				SeekBarPreference preference = (SeekBarPreference)getPreference();
				int value = seekBar.getProgress() + MIN;
				if (preference.callChangeListener(value)) {
					preference.setValue(value);
				}
			}
		}
	}
}
