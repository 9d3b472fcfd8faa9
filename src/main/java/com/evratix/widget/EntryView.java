package com.evratix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.evratix.notal.R;

/**
 * Vertical layout showing a label (the android:label attribute), a value and an error text under
 * the value, shown only while there is an error. Children declared in XML follow them.
 */
public class EntryView extends LinearLayout {
	/**
	 * Listener for changes of an entry's value.
	 */
	public interface OnValueChangeListener {
		void onValueChanged(View entryView, Object value);
	}
	
	
	private final View valueView;
	private final TextView errorView;
	protected OnValueChangeListener onValueChangeListener = null;
	
	
	public EntryView(Context context, AttributeSet attrs) {
		this(context, attrs, new TextView(context));
	}
	
	/**
	 * Creates the entry with the given view showing its value.
	 */
	protected EntryView(Context context, AttributeSet attrs, View valueView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		
		TextView labelView = new TextView(context);
		TextViewCompat.setTextAppearance(labelView, R.style.TextAppearance_AppCompat_Caption);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.widget_EntryView);
		labelView.setText(a.getText(R.styleable.widget_EntryView_android_label));
		a.recycle();
		
		this.valueView = valueView;
		
		errorView = new TextView(context);
		TextViewCompat.setTextAppearance(errorView, R.style.TextAppearance_Design_Error);
		errorView.setVisibility(GONE);
		
		// Added before the inflater adds the XML children.
		addView(labelView);
		addView(valueView);
		addView(errorView);
	}
	
	/**
	 * Shows value as the entry's value.
	 */
	public void setValue(CharSequence value) {
		((TextView) valueView).setText(value);
	}
	
	/**
	 * Shows error under the value, or hides the error text when error is null.
	 */
	public void setError(CharSequence error) {
		errorView.setText(error);
		errorView.setVisibility((error != null) ? VISIBLE : GONE);
	}
	
	public void setOnValueChangeListener(OnValueChangeListener listener) {
		onValueChangeListener = listener;
	}
}
