package com.ca.endevor.ui.dialogs;

/**
 * The return code, and a value, that a dialog run on the UI thread hands back.
 *
 * @param <T>
 *            the type of the value
 */
public class DialogResult<T> {

	private int returnCode;
	private T value;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
