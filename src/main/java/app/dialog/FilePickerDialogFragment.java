/*
 * Lets the user browse from the external storage directory downward and choose a file. selectFile
 * drives navigation. For a directory it calls loadDirectory, which lists and sorts the entries and
 * puts a parent entry first. For a plain file it loads the file's parent and keeps the file in
 * selectedFile, which enables the select button. The back key moves up one level. The new button
 * opens NewFileDialogFragment with this picker as its target, so a created file triggers a reload
 * here. Select reports BUTTON_POSITIVE to selectListener and then dismisses, leaving the choice in
 * selectedFile.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.core.LocaleManager;

import com.evratix.notal.R;

import support.util.ContextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FilePickerDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface  {
	/**
	 * Browsing stops at this directory: no parent entry is listed and the back key is left alone
	 * there.
	 */
	public final File storageRoot = Environment.getExternalStorageDirectory();
	public TextView titleView = null;
	public ListView filesList = null;
	public FileListAdapter adapter = null;
	public Button newButton = null;
	public Button selectButton = null;
	public Button cancelButton = null;
	public boolean allowCreation = false;
	public File currentDirectory = null;
	public File selectedFile = null;
	public DialogInterface.OnClickListener selectListener = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fusion__file_picker_fragment, container, false);
		titleView = view.findViewById(R.id.fusion__title);
		filesList = view.findViewById(R.id.fusion__files_list);
		newButton = view.findViewById(R.id.fusion__new);
		selectButton = view.findViewById(R.id.fusion__select);
		cancelButton = view.findViewById(R.id.fusion__cancel);
		
		Bundle args = getArguments();
		// Specific styled properties
		boolean allowCreation = args.getBoolean(Integer.toString(R.styleable.app_dialog_SelectFileDialog_allowCreation), false);
		// An iconId of 0 puts no drawable left of the title.
		int iconId = args.getInt(Integer.toString(R.styleable.app_dialog_SelectFileDialog_android_icon));
		String titleText = args.getString(Integer.toString(R.styleable.app_dialog_SelectFileDialog_android_title));
		
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setTitle(titleText);
			dialog.setOnKeyListener(this);
		}
		titleView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		titleView.setText(titleText);
		
		filesList.setOnItemClickListener(this);
		
		newButton.setOnClickListener(this);
		
		// Select stays disabled until selectFile holds a plain file.
		selectButton.setEnabled(false);
		selectButton.setOnClickListener(this);
		
		cancelButton.setOnClickListener(this);
		
		// The adapter starts with a null list, which counts as zero rows, until loadDirectory
		// fills it.
		adapter = new FileListAdapter(
			getActivity(), null
		);
		filesList.setAdapter(adapter);
		
		// Runs now rather than earlier because the new button only exists once the view is built.
		setAllowCreation(allowCreation);
		
		// A preset selectedFile wins over currentDirectory. If both are null, nothing is loaded
		// and the list stays empty.
		selectFile( (selectedFile != null) ? selectedFile : currentDirectory );
		return view;
	}
	
	
	/**
	 * A null file or a directory clears the selection. An unreadable directory keeps the old
	 * listing. A plain file loads its parent first, because loadDirectory does not touch
	 * selectedFile.
	 */
	public void selectFile(File file) {
		if (file == null) {
			selectedFile = null;
		}
		else if (file.isDirectory()) {
			selectedFile = null;
			if (file.canRead()) {
				loadDirectory(file);
			}
		}
		else {
			loadDirectory( file.getParentFile() );
			selectedFile = file;
		}
		// View updates run only while attached to an activity. indexOf returns -1 when
		// selectedFile is null or not listed.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			List<File> files = adapter.files;
			if (files != null) {
				filesList.setSelection( files.indexOf(selectedFile) );
			}
			selectButton.setEnabled(selectedFile != null);
		}
	}
	
	
	@Override
	public void cancel() {
		dismiss();
	}
	
	
	public void setAllowCreation(boolean allowCreation) {
		this.allowCreation = allowCreation;
		// Written into the arguments as well, so onCreateView reads the same flag when the view is
		// rebuilt.
		getArguments().putBoolean(
			Integer.toString( R.styleable.app_dialog_SelectFileDialog_allowCreation ),
			this.allowCreation
		);
		FragmentActivity activity = getActivity();
		// The flag is recorded even while getActivity() is null. The button catches up through
		// setAllowCreation during the next view setup.
		if (activity != null) {
			newButton.setEnabled(this.allowCreation);
			newButton.setVisibility( this.allowCreation ? View.VISIBLE : View.GONE );
		}
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fusion__new) {
			NewFileDialogFragment dialog = new NewFileDialogFragment();
			dialog.setStyle(STYLE_NORMAL, LocaleManager.instance.getDialogTheme());
			Bundle args = new Bundle();
			// NewFileDialogFragment reads this key back in onCreate to decide where the file is created.
			args.putString( "currentDirectory", currentDirectory.getAbsolutePath() );
			dialog.setArguments(args);
			// The target link lets the new-file dialog reach this picker and reload the listing.
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "new");
		}
		else if (id == R.id.fusion__select) {
			// The listener gets only BUTTON_POSITIVE; the chosen file is read from selectedFile.
			if (selectListener != null) {
				selectListener.onClick(this, BUTTON_POSITIVE);
			}
			dismiss();
		}
		else if (id == R.id.fusion__cancel) {
			dismiss();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		// Positions index adapter.files directly, so position 0 below the root is the parent
		// entry, and clicking it moves up a level.
		File file = adapter.files.get(which);
		selectFile(file);
	}
	
	
	/**
	 * currentDirectory is updated even without an activity, but the listing only changes while
	 * attached. For example, a folder docs directly under the root that holds b.txt and folder A
	 * lists "Up to External Storage", "A", "b.txt".
	 */
	public final void loadDirectory(File directory) {
		currentDirectory = new StorageRootFile(directory);
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Set title
			titleView.setText( currentDirectory.getName() );
			// Read files in the current directory
			File[] files = currentDirectory.listFiles();
			List<File> fileList = new ArrayList<File>();
			fileList.addAll( Arrays.asList(files) );
			// Sort the files
			Collections.sort(
				fileList,
				new FileComparator(this)
			);
			// Add parent directory entry if directory isn't root directory
			if ( !currentDirectory.equals(storageRoot) ) {
				fileList.add(
					0,
					new StorageRootFile( currentDirectory.getParentFile() )
				);
			}
			// The list is replaced whole, and notifyDataSetChanged redraws the rows from it.
			adapter.files = fileList;
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);
		// The XML attributes become the arguments read in onCreateView and updated by
		// setAllowCreation.
		setArguments( ContextUtils.readAttributes(context, attrs, R.styleable.app_dialog_SelectFileDialog) );
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the release of back is handled, and never at the storage root or before a directory
		// was loaded, so there the key keeps its default behaviour.
		if (
			(keyCode != KeyEvent.KEYCODE_BACK) ||
			(event.getAction() != KeyEvent.ACTION_UP) ||
			(currentDirectory == null) ||
			storageRoot.equals(currentDirectory)
		) {
			return false;
		}
		// Only ACTION_UP is handled, so one press and release climbs exactly one level.
		File parentDirectory = currentDirectory.getParentFile();
		selectFile(parentDirectory);
		return true;
	}
	
	
	/**
	 * Sub-class of File whose getName() returns a more user friendly name
	 * for the external storage root directory.
	 */
	public class StorageRootFile extends File {
		/**
		 * The copy is built from the absolute path, so File.equals, which compares paths, matches
		 * storageRoot whatever the form of the input.
		 */
		public StorageRootFile(File that) {
			super( that.getAbsolutePath() );
		}
		
		
		@Override
		public String getName() {
			// Compares by path, so only the root itself gets the fixed label.
			if ( super.equals(storageRoot) ) {
				return "External Storage";
			}
			return super.getName();
		}
	}
	
	
	/**
	 * Adapter for the list of files displayed in the file picker dialog.
	 */
	public static class FileListAdapter extends BaseAdapter {
		public final Context context;
		public final LayoutInflater inflater;
		public List<File> files = null;


		/**
		 * Keeps the list as given. A null list reads as empty through getCount.
		 */
		public FileListAdapter(Context context, List<File> files) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.files = files;
			notifyDataSetChanged();
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflate view if it doesn't exist
			if (convertView == null) {
				// A recycled row is reused, and the fields below overwrite everything it showed
				// before.
				convertView = inflater.inflate(R.layout.fusion__file_picker_listitem, null);
			}
			
			// Pointer to the file at the specified position in the list
			File file = files.get(position);
			ImageView icon = convertView.findViewById(R.id.fusion__icon);
			TextView name = convertView.findViewById(R.id.fusion__name);
			
			if ( file.isDirectory() ) {
				// Set icon based on whether file is a directory or parent directory
				if (file instanceof StorageRootFile) {
					icon.setImageResource(R.drawable.fusion__folder_up);
					name.setText( String.format("Up to %1$s", file.getName()) );
				}
				else {
					icon.setImageResource(R.drawable.fusion__folder);
					name.setText( file.getName() );
				}
				// Disable directories that cannot be read
				name.setEnabled( file.canRead() );
			}
			else {
				// File
				icon.setImageResource(R.drawable.fusion__file);
				name.setText( file.getName() );
			}

			return convertView;
		}


		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (files != null) ? files.size() : 0;
		}


		@Override
		public Object getItem(int position) {
			return files.get(position);
		}


		@Override
		public long getItemId(int position) {
			// The id is just the position, because rows have no stable key.
			return position;
		}
	}
	
	
	public static class NewFileDialogFragment extends AlertDialogFragment implements DialogInterface.OnClickListener {
		public File directory = null;
		public EditText fileName = null;
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The base class builds the views first, so contentLayout and the buttons exist for
			// the calls below.
			View view = super.onCreateView(inflater, container, savedInstanceState);
			setTitleRes(R.string.fusion__new);
			setMessage("Enter the new file name");
			// The name field goes into the content container under the message.
			fileName = new EditText( getActivity() );
			contentLayout.addView(fileName);
			// This fragment listens for both buttons. The base onClick calls it and then
			// dismisses, so neither case here needs to close the dialog.
			setButton(BUTTON_POSITIVE, R.string.fusion__ok, this);
			setButton(BUTTON_NEGATIVE, R.string.fusion__cancel, this);
			return view;
		}
		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();
			// Needs the "currentDirectory" argument that the picker sets before showing this
			// dialog.
			directory = new File( args.getString("currentDirectory") );
		}
		
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			FragmentActivity activity = getActivity();
			switch (which) {
				case BUTTON_NEGATIVE:
					break;
				case BUTTON_POSITIVE:
					// The typed text is used as-is as a name relative to directory. An empty name
					// therefore names the directory itself, and creating it fails.
					File file = new File( directory, fileName.getText().toString() );
					try {
						// createNewFile returns false when something already exists under that
						// name. Thrown errors reach the catch below and show a toast instead.
						if ( file.createNewFile() ) {
							Toast.makeText(activity, "File created", Toast.LENGTH_SHORT).show();
							// Reloads the picker returned by getTargetFragment() so the new file appears in its
							// listing.
							FilePickerDialogFragment dialogFragment = (FilePickerDialogFragment) getTargetFragment();
							if (dialogFragment != null) {
								dialogFragment.loadDirectory(directory);
							}
						}
						else {
							Toast.makeText(activity, "File already exists", Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception exception) {
						exception.printStackTrace();
						Toast.makeText(activity, "Cannot create file", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	}
}
