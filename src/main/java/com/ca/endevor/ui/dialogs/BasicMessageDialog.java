package com.ca.endevor.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * A message with OK and Cancel on the active shell; open() returns Window.OK for OK.
 */
public class BasicMessageDialog extends MessageDialog {

	/**
	 * @param kind
	 *            the kind of MessageDialog, e.g. MessageDialog.ERROR (1)
	 * @param cancelIsDefault
	 *            true to make Cancel the default button
	 */
	public BasicMessageDialog(int kind, String title, String message, boolean cancelIsDefault) {
		super(Display.getDefault().getActiveShell(), title, null, message, kind, cancelIsDefault ? 1 : 0,
				IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
	}
}
