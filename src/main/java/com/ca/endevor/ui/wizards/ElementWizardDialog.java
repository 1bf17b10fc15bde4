package com.ca.endevor.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog of an element's wizard. open() returns Window.OK, Window.CANCEL to skip this element,
 * or CANCEL_ALL, offered when several elements are added, to stop the whole run.
 */
public class ElementWizardDialog extends WizardDialog {

	public static final int CANCEL_ALL = 21;

	private final boolean multiple;

	public ElementWizardDialog(Shell parentShell, IWizard newWizard, boolean multiple) {
		super(parentShell, newWizard);
		this.multiple = multiple;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (multiple) {
			createButton(parent, CANCEL_ALL, Messages.ElementWizardDialog_CancelAll, false);
		}
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == CANCEL_ALL) {
			setReturnCode(CANCEL_ALL);
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}
}
