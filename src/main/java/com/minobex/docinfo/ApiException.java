package com.minobex.docinfo;

/**
 * An error the document server reports in place of an answer: its code and its message.
 */
public final class ApiException extends Exception {
	private final int errorCode;

	public ApiException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
