/*
 * Holds a note's name, storage, content and status and can be passed through a Parcel. The Parcel
 * constructor reads the four fields in the exact order writeToParcel writes them, so the two must
 * change together. Equality and hashing use only name and content, so two notes that differ only
 * in storage or status compare equal.
 */
package app.notes.db;

import android.os.Parcel;
import android.os.Parcelable;

public class Note implements Parcelable {
	public enum StorageType {
		INTERNAL,
		EXTERNAL,
	}

	public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
		@Override
		public Note createFromParcel(Parcel source) {
			return new Note(source);
		}

		@Override
		public Note[] newArray(int size) {
			return new Note[size];
		}
	};

	public String name;
	public String storage;
	public String content;
	public int status;

	public Note() {
		super();
	}

	public Note(Parcel parcel) {
		name = parcel.readString();
		storage = parcel.readString();
		content = parcel.readString();
		status = parcel.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(storage);
		dest.writeString(content);
		dest.writeInt(status);
	}

	@Override
	public boolean equals(Object o) {
		// Both notes need non-null name and content here, otherwise the equals call throws
		// NullPointerException.
		return o instanceof Note ? name.equals(((Note) o).name) && content.equals(((Note) o).content) : super.equals(o);
	}

	@Override
	public int hashCode() {
		return name.hashCode() ^ content.hashCode();
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("[")
			.append("name=").append(name)
			.append(", storage=").append(storage)
			.append(", content=").append(content).append("...")
			.append("]")
			.toString();
	}
}
