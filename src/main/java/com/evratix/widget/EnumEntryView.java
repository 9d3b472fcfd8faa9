package com.evratix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Entry whose value is a constant of an enum, chosen with one radio button per constant. The
 * user's choice is reported to the value change listener as that constant.
 */
public class EnumEntryView<E extends Enum<E>> extends EntryView {
	private final RadioGroup radioGroup;
	
	
	public EnumEntryView(Context context, AttributeSet attrs) {
		this(context, attrs, new RadioGroup(context));
	}
	
	private EnumEntryView(Context context, AttributeSet attrs, RadioGroup radioGroup) {
		super(context, attrs, radioGroup);
		this.radioGroup = radioGroup;
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (onValueChangeListener != null)
					onValueChangeListener.onValueChanged(EnumEntryView.this, (E) group.findViewById(checkedId).getTag());
			}
		});
	}
	
	/**
	 * Adds a radio button for each constant of enumClass, in order, labeled by the label at the
	 * same index.
	 */
	public void addRadioButtons(Class<E> enumClass, CharSequence[] labels) {
		E[] constants = enumClass.getEnumConstants();
		for (int i = 0; i < constants.length; i++) {
			RadioButton button = new RadioButton(getContext());
			button.setText(labels[i]);
			button.setTag(constants[i]);
			// The group gives the button an id when it is added.
			radioGroup.addView(button);
		}
	}
	
	/**
	 * Checks the radio button of value.
	 */
	public void setEnumValue(E value) {
		radioGroup.check(radioGroup.findViewWithTag(value).getId());
	}
	
	/**
	 * Enables or disables this view and its radio buttons.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < radioGroup.getChildCount(); i++)
			radioGroup.getChildAt(i).setEnabled(enabled);
	}
}
