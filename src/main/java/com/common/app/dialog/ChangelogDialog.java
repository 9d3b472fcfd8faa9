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
 * Dialog showing the changelog entries newer than a version. The changelog raw resource has a
 * "## <versionCode>" line starting each version's section.
 */
public class ChangelogDialog extends AlertDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		Bundle args = getArguments();
		int changelogResId = args.getInt(Integer.toString(R.styleable.app_dialog_ChangelogDialog_changelogResId));
		int sinceVersion = args.getInt(Integer.toString(R.styleable.app_dialog_ChangelogDialog_sinceVersion));

		// Keeps the sections whose version code is greater than sinceVersion.
		StringBuilder text = new StringBuilder();
		boolean newer = false;
		for (String line : NotesDbHelper.readRawResource(getContext(), changelogResId).split("\n")) {
			if (line.startsWith("## ")) {
				newer = Integer.parseInt(line.substring(3).trim()) > sinceVersion;
			}
			if (newer) {
				text.append(line).append('\n');
			}
		}

		setTitleRes(R.string.fusion__changelog);
		setMessage(text.toString().trim());
		setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);

		return view;
	}
}
