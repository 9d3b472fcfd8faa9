package app.dialog;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator {
	public FileComparator(FilePickerDialogFragment filePickerDialogFragment) {}


	/**
	 * Directories sort before files. Within each group, names compare ignoring case, so "apple"
	 * comes before "Banana".
	 */
	@Override
	public int compare(Object object1, Object object2) {
		File dir1 = (File)object1;
		File dir2 = (File)object2;
		if (dir1.isDirectory() != dir2.isDirectory()) {
			return (dir1.isDirectory() ? -1 : 1);
		}
		return dir1.getName().compareToIgnoreCase( dir2.getName() );
	}
}
