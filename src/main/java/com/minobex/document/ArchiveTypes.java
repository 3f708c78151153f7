/*
 * Lists archive file-type names; Dnt compares section filetypes against the first.
 */
package com.minobex.document;

public final class ArchiveTypes
{
    public static final String[] ARCHIVE_TYPES = new String[] { "zip", "file" };
}
