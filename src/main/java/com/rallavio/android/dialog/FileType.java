/*
 * Kinds of file list row: Root is the .. up entry; the others are folders and files.
 */
package com.rallavio.android.dialog;

public enum FileType {
	Root, Folder, File
}
