package com.ca.endevor.ui.dialogs;

/**
 * The return code that a dialog run on the UI thread hands back.
 *
 * @param <T>
 *            the type of what the dialog answers
 */
public class DialogResult<T> {

	private int returnCode;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
}
