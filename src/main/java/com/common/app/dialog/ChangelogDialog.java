package com.common.app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.AlertDialogFragment;
import app.notes.db.NotesDbHelper;

import com.evratix.notal.R;

/**
 * Dialog showing the changelog entries from a version on. The changelog raw resource has a
 * "## <versionCode>" line starting each version's section.
 */
public class ChangelogDialog extends AlertDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		Bundle args = getArguments();
		int changelogResId = args.getInt(Integer.toString(R.styleable.app_dialog_ChangelogDialog_changelogResId));
		int sinceVersion = args.getInt(Integer.toString(R.styleable.app_dialog_ChangelogDialog_sinceVersion));

		// Keeps the section of sinceVersion and the newer ones.
		StringBuilder text = new StringBuilder();
		boolean kept = false;
		for (String line : NotesDbHelper.readRawResource(getContext(), changelogResId).split("\n")) {
			if (line.startsWith("## ")) {
				kept = Integer.parseInt(line.substring(3).trim()) >= sinceVersion;
			}
			if (kept) {
				text.append(line).append('\n');
			}
		}

		setTitleRes(R.string.fusion__changelog);
		setMessage(text.toString().trim());
		setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);

		return view;
	}
}
