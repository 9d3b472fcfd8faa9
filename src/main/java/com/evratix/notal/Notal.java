/*
 * Keeps the application object in a static field and creates the shared LocaleManager when the
 * process starts, before any activity is created.
 */
package com.evratix.notal;

import android.app.Application;

import app.core.LocaleManager;

/**
 * The application: creates the app's {@link LocaleManager}.
 */
public class Notal extends Application {
	public static Notal instance = null;

	public static Notal getInstance() {
		return instance;
	}

	public static LocaleManager getLocaleManager() {
		return LocaleManager.instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		LocaleManager.instance = new LocaleManager(this);
	}
}
