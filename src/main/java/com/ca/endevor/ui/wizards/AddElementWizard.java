/*
 * Builds a one-page wizard over an AddActionOptions and the BaseElement being added, with field
 * values taken from the options or, when the options have none, from the element. The constructor
 * may set override-for-all and synchronize at once. Leaving any location field, and Finish itself,
 * call loadType, which resolves the type on the server and may replace the options' type, stage
 * and processor group, even if Finish then fails. performFinish checks the preferences and the
 * location, then copies the fields into the options.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.element.actionopts.ActionOption.OveSignType;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.AddSourceTableViewer;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user set what the add options of an element lack: environment, system, subsystem and
 * type, CCID and comment, the processor group (in the table) and override signout, for this
 * element or, when several are added, for all of them; Finish writes them into the options.
 */
public class AddElementWizard extends Wizard {

	private final Project project;
	private final AddActionOptions options;
	private final BaseElement element;
	/**
	 * Only controls whether the for-all check box is visible.
	 */
	private final boolean multiple;
	private Text environment;
	private Text system;
	private Text subsystem;
	private Text type;
	private Text ccid;
	private Text comment;
	private Button overrideSignout;
	private Button overrideSignoutForAll;
	private AddSourceTableViewer table;
	private WizardPage page;

	public AddElementWizard(Project project, AddActionOptions options, BaseElement element, boolean yesToAll,
			boolean multiple, AddStyle addStyle) {
		this.project = project;
		this.options = options;
		this.element = element;
		this.multiple = multiple;
		setWindowTitle(NLS.bind(Messages.AddElementWizard_Title, element.getName()));
		if (yesToAll) {
			options.setOverrideSignoutForAll(OveSignType.YES_TO_ALL);
		}
		// Synchronize stays on if already set, and is turned on for AFTER_MERGE; this never turns
		// it off.
		options.setSynchronize(options.isSynchronize() || addStyle == AddStyle.AFTER_MERGE);
		page = new WizardPage("add") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				// The page is titled with the window title, which holds the element's name.
				setTitle(getWindowTitle());
				setMessage(Messages.AddElementWizard_Message);
				setControl(createContents(parent));
			}
		};
		addPage(page);
	}

	private Composite createContents(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(2, false));
		environment = text(area, Messages.AddElementWizard_Environment, options.getEnvironment());
		system = text(area, Messages.AddElementWizard_System, known(options.getSystem(), element.getSystem()));
		subsystem = text(area, Messages.AddElementWizard_Subsystem,
				known(options.getSubsystem(), element.getSubsystem()));
		type = text(area, Messages.AddElementWizard_Type, options.getTypeName());
		ccid = text(area, Messages.AddElementWizard_Ccid, options.getCcid());
		comment = text(area, Messages.AddElementWizard_Comment, options.getComment());
		overrideSignout = new Button(area, SWT.CHECK);
		overrideSignout.setText(Messages.AddElementWizard_OverrideSignout);
		overrideSignout.setSelection(options.isOverrideSignout()
				|| options.getOverrideSignoutForAll() == OveSignType.YES_TO_ALL);
		overrideSignoutForAll = new Button(area, SWT.CHECK);
		overrideSignoutForAll.setText(Messages.AddElementWizard_OverrideSignoutForAll);
		// Hidden when one element is added, but its selection is still read at Finish, so a
		// yesToAll preset keeps YES_TO_ALL.
		overrideSignoutForAll.setVisible(multiple);
		overrideSignoutForAll.setSelection(options.getOverrideSignoutForAll() == OveSignType.YES_TO_ALL);
		table = new AddSourceTableViewer(area);
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The table shows a single row, this options object.
		table.setInput(List.of(options));
		for (Text text : new Text[] {environment, system, subsystem, type}) {
			// Leaving any of the four location fields reloads the type and updates the error
			// message.
			text.addListener(SWT.FocusOut, e -> loadType());
		}
		return area;
	}

	/**
	 * @return the value, else the name of the element's entity where it is not generic
	 */
	private static String known(String value, EndevorModelEntity entity) {
		// For example, value "S1" gives "S1"; a null value with a non-generic entity named "FIN"
		// gives "FIN"; a null value with a generic or null entity gives null, which text() shows
		// as "".
		return value != null || entity == null || entity.isGeneric() ? value : entity.getName();
	}

	private Text text(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Null becomes "", because SWT's Text.setText refuses null.
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		return text;
	}

	/**
	 * Takes the type that the fields name, with its processor groups, into the table.
	 *
	 * @return the type, or null when the server has no such type there
	 */
	private Type loadType() {
		// An unknown environment gives a null stage, and the type lookup is then skipped.
		String stage = project.getConnectionObject().findEnvironment(environment.getText().trim()) == null ? null
				: project.getConnectionObject().findEnvironment(environment.getText().trim()).findEntryStage().getName();
		// The type name is uppercased; the environment and system are passed only trimmed.
		Type loaded = stage == null ? null : project.getConnectionObject().loadAndGetType(
				type.getText().trim().toUpperCase(), environment.getText().trim(), stage, system.getText().trim());
		// Only a different type object resets the row; the name and group are cleared so the row
		// drops the previous type's values.
		if (loaded != null && loaded != options.getType()) {
			options.setStage(stage);
			options.setType(loaded);
			options.setTypeName(null);
			options.setProcessGroupId(null);
			table.updateItem(options);
		}
		// A found type clears any earlier error message.
		page.setErrorMessage(loaded == null
				? NLS.bind(Messages.AddElementWizard_NoType, type.getText(), element.getName()) : null);
		return loaded;
	}

	@Override
	public boolean performFinish() {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		String error = null;
		// The first failing check wins, so a blank required CCID hides every later error.
		if (store.getBoolean("pref_require_ccid") && ccid.getText().isBlank()) { //$NON-NLS-1$
			error = Messages.AddElementWizard_CcidRequired;
		} else if (store.getBoolean("pref_always_show_ci_desc_label") && comment.getText().isBlank()) { //$NON-NLS-1$
			error = Messages.AddElementWizard_CommentRequired;
		} else if (system.getText().isBlank() || subsystem.getText().isBlank() || system.getText().contains("*") //$NON-NLS-1$
				|| subsystem.getText().contains("*") || loadType() == null) { //$NON-NLS-1$
			error = Messages.AddElementWizard_Location;
		}
		if (error != null) {
			page.setErrorMessage(error);
			return false;
		}
		// The environment is trimmed, while the system and subsystem are also uppercased; the CCID
		// and comment are kept as typed.
		options.setEnvironment(environment.getText().trim());
		options.setSystem(system.getText().trim().toUpperCase());
		options.setSubsystem(subsystem.getText().trim().toUpperCase());
		options.setCcid(ccid.getText());
		options.setComment(comment.getText());
		options.setOverrideSignout(overrideSignout.getSelection());
		// An unchecked box writes NONE, replacing any YES_TO_ALL set by the constructor.
		options.setOverrideSignoutForAll(overrideSignoutForAll.getSelection() ? OveSignType.YES_TO_ALL : OveSignType.NONE);
		return true;
	}
}
