/*
 * Builds a dialog whose rows depend on the runtime class of the ActionOption it is given, and
 * writes the edited values back into that same object only after OK passes the preference checks.
 * Each row helper records a Runnable in appliers that copies its widget's value through a setter.
 * okPressed runs these Runnables only after validation, so Cancel or a refused OK leaves the
 * options as the constructor left them. The caller keeps the options object and reads it once
 * open() returns Window.OK.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The options of a Generate, Move or Delete: CCID and comment, which start from the preference
 * page's global values, and the options of that action. OK refuses an empty CCID or comment that
 * the preference page requires.
 */
public class ActionOptionsDialog extends TitleAreaDialog {

	private final ActionOption options;
	private final String title;
	/**
	 * One entry per row, in the order the rows are built; nothing runs until okPressed.
	 */
	private final List<Runnable> appliers = new ArrayList<Runnable>();
	private Text ccid;
	private Text comment;

	public ActionOptionsDialog(Shell parentShell, ActionOption options, String title) {
		super(parentShell);
		this.options = options;
		this.title = title;
		// Runs before createDialogArea, so the CCID and comment that this call leaves in the
		// options are the initial texts of the two fields.
		options.updateDefaultCcidComment(null);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(title);
		setTitle(title);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: a text row is a label plus a field, and a check box spans both columns.
		container.setLayout(new GridLayout(2, false));
		ccid = text(container, Messages.ActionOptionsDialog_Ccid, options.getCcid(), options::setCcid);
		comment = text(container, Messages.ActionOptionsDialog_Comment, options.getComment(), options::setComment);
		if (options instanceof GenerateActionOptions) {
			GenerateActionOptions generate = (GenerateActionOptions) options;
			// The box is inverted: checked means setGenerateInPlace(false), so generate-in-place
			// true shows as unchecked.
			check(container, Messages.ActionOptionsDialog_CopyBack, !generate.isGenerateInPlace(),
					b -> generate.setGenerateInPlace(!b));
			check(container, Messages.ActionOptionsDialog_NoSource, generate.isGenerateNoSource(),
					generate::setGenerateNoSource);
			text(container, Messages.ActionOptionsDialog_ProcGroup, generate.getProcGroup(), s -> {
				generate.setProcGroup(s);
				// The override flag follows the text, so "" or "  " stores the group with override
				// false, and "G1" stores it with override true.
				generate.setProcGroupOverride(!s.isBlank());
			});
		}
		if (options instanceof MoveActionOptions) {
			MoveActionOptions move = (MoveActionOptions) options;
			check(container, Messages.ActionOptionsDialog_Synchronize, move.isSync(), move::setSync);
			check(container, Messages.ActionOptionsDialog_WithHistory, move.isMoveWithHistory(), move::setMoveWithHistory);
			// Also inverted: checking the box calls setDeleteFromElement(false).
			check(container, Messages.ActionOptionsDialog_BypassDelete, !move.isDeleteFromElement(),
					b -> move.setDeleteFromElement(!b));
			check(container, Messages.ActionOptionsDialog_RetainSignout, move.isRetainSignout(), move::setRetainSignout);
			text(container, Messages.ActionOptionsDialog_SignoutTo, move.getSignoutTo(), move::setSignoutTo);
			check(container, Messages.ActionOptionsDialog_Jump, move.isAckElemJump(), move::setAckElemJump);
		}
		// Move options get no override-signout box; only Generate and Delete do.
		if (options instanceof GenerateActionOptions || options instanceof DeleteActionOptions) {
			check(container, Messages.ActionOptionsDialog_OverrideSignout, options.isOverrideSignout(),
					options::setOverrideSignout);
		}
		return area;
	}

	private Text text(Composite parent, String label, String value, Consumer<String> setter) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The value must not be null, because SWT's Text.setText throws on null.
		text.setText(value);
		// The lambda reads the widget only when it runs, so the value applied is the one showing
		// at OK, not the initial value.
		appliers.add(() -> setter.accept(text.getText()));
		return text;
	}

	private void check(Composite parent, String label, boolean value, Consumer<Boolean> setter) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(label);
		button.setSelection(value);
		// The span of 2 puts each check box on its own full row of the grid.
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		appliers.add(() -> setter.accept(button.getSelection()));
	}

	@Override
	protected void okPressed() {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		// The CCID is tested first, so when both fields are blank and both are required, only the
		// CCID message shows.
		if (store.getBoolean("pref_require_ccid") && ccid.getText().isBlank()) { //$NON-NLS-1$
			setErrorMessage(Messages.ActionOptionsDialog_CcidRequired);
			return;
		}
		// When this boolean preference is true, a blank or whitespace-only comment is refused,
		// just as a blank CCID is under pref_require_ccid.
		if (store.getBoolean("pref_always_show_ci_desc_label") && comment.getText().isBlank()) { //$NON-NLS-1$
			setErrorMessage(Messages.ActionOptionsDialog_CommentRequired);
			return;
		}
		// Reached only when both checks pass, so a refused OK keeps the dialog open with the
		// options untouched.
		appliers.forEach(Runnable::run);
		super.okPressed();
	}
}
