/*
 * Sorts File objects with all directories before plain files, and by name ignoring case within
 * each group, so folder "b" precedes file "A" and "a.txt" precedes "B.txt".
 */
package app.dialog;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator {
	public FileComparator(FilePickerDialogFragment filePickerDialogFragment) {}


	@Override
	public int compare(Object object1, Object object2) {
		File file1 = (File)object1;
		File file2 = (File)object2;
		if (file1.isDirectory() != file2.isDirectory()) {
			return (file1.isDirectory() ? -1 : 1);
		}
		return file1.getName().compareToIgnoreCase( file2.getName() );
	}
}
