package com.minobex.docinfo;

/**
 * Progress of a file download from DocumentClient.
 */
public interface ProgressListener {
	void onError(String msg);

	/**
	 * The file's length in bytes, before its content is read.
	 */
	void onTotalLength(long totalLength);

	/**
	 * Bytes read so far.
	 */
	void onProgress(long completed);
}
