package com.evratix.notal.activities;

import android.os.Bundle;

import app.navigation.NavigationActivity;

import com.evratix.notal.R;

/**
 * Donate screen: hosts the {@link ui.DonateFragment} with the donate item checked in the
 * navigation menu.
 */
public class Donate extends NavigationActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donate);
		setSelectedItemId(R.id.menu_donate);
	}
}
