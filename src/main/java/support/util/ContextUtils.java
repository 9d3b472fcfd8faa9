package support.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Reads a fragment's XML attributes into its arguments, and the application's meta-data.
 */
public class ContextUtils {
	/**
	 * Each attribute of the styleable that is present, keyed by the decimal string of its index:
	 * text as a String, a resource other than text as its id, a boolean or an integer as such.
	 */
	public static Bundle readAttributes(Context context, AttributeSet attrs, int[] styleable) {
		Bundle bundle = new Bundle();
		TypedArray array = context.obtainStyledAttributes(attrs, styleable);
		for (int i = 0; i < array.length(); i++) {
			TypedValue value = array.peekValue(i);
			if (value == null) {
				continue;
			}
			String key = Integer.toString(i);
			if (value.type == TypedValue.TYPE_INT_BOOLEAN) {
				bundle.putBoolean(key, array.getBoolean(i, false));
			}
			else if (value.resourceId != 0 && !"string".equals(context.getResources().getResourceTypeName(value.resourceId))) {
				bundle.putInt(key, value.resourceId);
			}
			else if (value.type == TypedValue.TYPE_STRING) {
				bundle.putString(key, array.getString(i));
			}
			else {
				bundle.putInt(key, array.getInt(i, 0));
			}
		}
		array.recycle();
		return bundle;
	}

	/**
	 * The application's manifest meta-data value for the key, or null.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return (info.metaData != null) ? info.metaData.getString(key) : null;
		}
		catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
