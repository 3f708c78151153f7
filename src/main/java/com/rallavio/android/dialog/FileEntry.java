/*
 * Holds one file list row: its name, its FileType and the creating list.
 */
package com.rallavio.android.dialog;

public final class FileEntry {
	FileType type;
	String name;
	
	final FileListView owner;

	public FileEntry(FileListView owner, FileType type, String name) {
		this.owner=owner;
		this.type = type;
		this.name = name;
	}
}
