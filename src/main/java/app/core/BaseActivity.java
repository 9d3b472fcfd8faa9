package app.core;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.evratix.notal.R;

import java.util.Locale;

/**
 * Base of the app's screens: applies the chosen theme and locale, holds the content in a
 * coordinator layout, and adds the hooks that let a subclass add a menu beside the screen's own.
 */
public class BaseActivity extends AppCompatActivity {
	public int createdTheme = 0;
	public Locale createdLocale = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LocaleManager localeManager = LocaleManager.instance;
		createdTheme = localeManager.getTheme();
		setTheme(createdTheme);
		createdLocale = localeManager.getEffectiveLocale();
		Resources resources = getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(createdLocale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.fusion__base_activity);
	}

	/**
	 * The screen's layout goes inside the base layout's content frame.
	 */
	@Override
	public void setContentView(int layoutResId) {
		ViewGroup content = findViewById(R.id.fusion__content);
		content.removeAllViews();
		getLayoutInflater().inflate(layoutResId, content, true);
	}

	/**
	 * A screen that comes back to the front follows a theme or locale chosen meanwhile.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		restart();
	}

	/**
	 * Recreates the screen when the theme or the locale differs from the one it was created with.
	 */
	public void restart() {
		LocaleManager localeManager = LocaleManager.instance;
		if (createdTheme != localeManager.getTheme() || !createdLocale.equals(localeManager.getEffectiveLocale())) {
			recreate();
		}
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		boolean show = super.onCreatePanelMenu(featureId, menu);
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			show |= onCreateExtraOptionsMenu(menu);
		}
		return show;
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		boolean show = super.onPreparePanel(featureId, view, menu);
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			onPrepareExtraOptionsMenu(menu);
		}
		return show;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onExtraOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	public boolean onCreateExtraOptionsMenu(Menu menu) {
		return false;
	}

	public boolean onPrepareExtraOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onExtraOptionsItemSelected(MenuItem item) {
		return false;
	}
}
