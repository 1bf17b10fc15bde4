/*
 * Builds an Eclipse preference page with three groups of controls: two image check boxes, three
 * option check boxes plus a STOPRC text field, and two free-text global fields. Each control is
 * bound to a fixed key in the plug-in's preference store. createContents lays the widgets out
 * through the helper factories and then calls initializeValues to load the stored values.
 * performDefaults refills the controls from the store's defaults, while performApply and performOk
 * write them back only after validateFields accepts the STOPRC entry. The same eight keys recur in
 * the load, default and save methods, so a new setting must be added to all three.
 */
package com.ca.endevor.ui.preferences;

import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page
 * that is contributed to the Preferences dialog.
 *
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */


public class CAPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * These controls are only created in createContents, so initializeValues, performApply and
	 * performDefaults depend on that method having run first.
	 */
	private Button m_checkedOutImageButton;
	private Button m_checkedOutSelfImageButton;
	private Button m_ccidRequiredButton;
	// the control to enable/disable the comment for checkin,generate..
	private Button m_commentRequiredOptionButton;
	private Button m_caseSensitiveCCIDButton;

	// the STOPRC control and the controls for global settings (ccid and comment)
	private Text textStopRCPackageSCL;
	private Text textGlobalComment;
	private Text textGlobalCcid;

	/**
	 * Helper method to create a composite with a selected
	 * number of columns.
	 * @param parent the parent composite
	 * @param numColumns the number of columns required 
	 */
	private Composite createComposite(Composite parent, int numColumns) {
		// SWT.NULL is style 0, which gives a plain composite with no border.
		Composite composite = new Composite(parent, SWT.NULL);

		//GridLayout
		GridLayout layout = new GridLayout();
		// Zero margins keep the nested controls flush with the page edge instead of adding a
		// second inset.
		layout.numColumns = numColumns;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		//GridData
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}

	/**
	 * Creates a check box with the given label as its text under the given
	 * parent <code>Composite</code>.
	 */
	private Button createCheckBox(Composite group, String sLabel) {
		Button button = new Button(group, SWT.CHECK | SWT.LEFT);
		button.setText(sLabel);
		GridData data = new GridData();
		// A span of 2 makes each check box fill a whole row of the two-column group, so the boxes
		// stack one per line.
		data.horizontalSpan = 2;
		button.setLayoutData(data);
		return button;
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {

		// Two columns match the span of 2 used by the groups and check boxes, and each blank row
		// below needs two empty labels to fill it.
		Composite main = createComposite(parent, 2);

		//empty row
		createLabel(main, "");
		createLabel(main, "");

		Group imageGroup = createGroup(main, UIPlugin.bind("CAPreferencesPage.imageGroup"), 2); //$NON-NLS-1$
		m_checkedOutImageButton = createCheckBox(imageGroup, UIPlugin.bind("CAPreferencesPage.checkedOutImageButton"));
		m_checkedOutSelfImageButton = createCheckBox(imageGroup, UIPlugin.bind("CAPreferencesPage.checkedOutSelfImageButton"));

		//empty row
		createLabel(main, "");
		createLabel(main, "");
		//Options group
		Group optionsGroup = createGroup(main, UIPlugin.bind("CAPreferencesPage.optionsGroup"), 2);
		m_commentRequiredOptionButton = createCheckBox(optionsGroup, UIPlugin.bind("CAPreferencesPage.commentRequired"));
		m_ccidRequiredButton = createCheckBox(optionsGroup, UIPlugin.bind("CAPreferencesPage.ccidRequired"));
		m_caseSensitiveCCIDButton = createCheckBox(optionsGroup, UIPlugin.bind("CAPreferencesPage.ccidCaseSensitive"));
		// A width of 30 becomes a widthHint, so this field stays narrow instead of stretching, and
		// its label is a literal rather than a bound message.
		textStopRCPackageSCL = createText(optionsGroup, "STOPRC value: ", 30);
		textStopRCPackageSCL.setToolTipText(UIPlugin.bind("CAPreferencesPage.stopRCPackageSCL_tooltip"));

		//empty row
		createLabel(main, "");
		createLabel(main, "");
		//Global group
		Group globalsGroup = createGroup(main, UIPlugin.bind("CAPreferencesPage.globalsGroup"), 2);
		// Passing no width routes to width 0, so these text fields fill and grab the spare
		// horizontal space.
		textGlobalCcid = createText(globalsGroup, UIPlugin.bind("CAPreferencesPage.globalCcidLbl"));
		textGlobalComment = createText(globalsGroup, UIPlugin.bind("CAPreferencesPage.globalCommentLbl"));

		initializeValues();

		return main;
	}

	/**
	 * Creates <code>Group</code> and set its properties.
	 *
	 * @param parent parent <code>Composite</code> to use
	 * @param sText <code>String</code> text for <code>Group</code>
	 * @return created <code>Group</code>
	 */
	protected Group createGroup(Composite parent, String sText, int iNumColumns) {
		Group group = new Group(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		group.setLayout(gridLayout);
		// The layout is held by reference, so setting its column count after setLayout still takes
		// effect when the group is laid out.
		gridLayout.numColumns = iNumColumns;

		GridData data = new GridData();
		// A span of 2 lets the group cover the full width of the two-column main composite.
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		group.setLayoutData(data);

		group.setText(sText);

		return group;
	}

	protected Text createText(Composite parent, String sText) {
		return createText(parent, sText, 0);
	}

	protected Text createText(Composite parent, String sText, int width) {

		// The label and the text each take one cell, so in a two-column group every call produces
		// exactly one label–field row.
		Label lbl = new Label(parent, SWT.NONE);
		GridData dataLbl = new GridData();
		dataLbl.horizontalSpan = 1;
		dataLbl.horizontalAlignment = GridData.FILL;
		dataLbl.grabExcessVerticalSpace = false;
		dataLbl.grabExcessHorizontalSpace = false;
		dataLbl.verticalAlignment = GridData.FILL;
		lbl.setLayoutData(dataLbl);
		lbl.setText(sText);

		Text text = new Text(parent, SWT.NULL);
		GridData dataText = new GridData();
		dataText.horizontalSpan = 1;
		dataText.grabExcessVerticalSpace = false;
		// A width of 0 means no fixed size: the field fills and grabs the remaining width, while
		// any other value is used only as a width hint.
		if (width == 0) {
			dataText.horizontalAlignment = GridData.FILL;
			dataText.grabExcessHorizontalSpace = true;
		}
		else {
			dataText.widthHint = width;
		}
		dataText.verticalAlignment = GridData.FILL;
		text.setLayoutData(dataText);

		return text;
	}


	private Label createLabel(Composite parent, String sText) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(sText);
		GridData data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		return label;
	}


	/**
	 * This runs from createContents after every control exists, and each getter returns the
	 * store's default when the key has no saved value.
	 */
	private void initializeValues() {
		IPreferenceStore store = doGetPreferenceStore();
		boolean bFlag = false;

		bFlag = store.getBoolean("pref_co_image_label");
		m_checkedOutImageButton.setSelection(bFlag);

		bFlag = store.getBoolean("pref_cos_image_label");
		m_checkedOutSelfImageButton.setSelection(bFlag);

		bFlag = store.getBoolean("pref_always_show_ci_desc_label");
		m_commentRequiredOptionButton.setSelection(bFlag);

		bFlag = store.getBoolean("pref_require_ccid");
		m_ccidRequiredButton.setSelection(bFlag);

		bFlag = store.getBoolean("pref_casesensitive_ccid");
		m_caseSensitiveCCIDButton.setSelection(bFlag);
		
		String stoprc = store.getString("pref_generate_stoprc");
		textStopRCPackageSCL.setText(stoprc);

		String ccid = store.getString("pref_global_ccid");
		textGlobalCcid.setText(ccid);

		String comment = store.getString("pref_global_comment");
		textGlobalComment.setText(comment);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	protected void performApply() {

		// Validation runs before any write, so a bad STOPRC value leaves every setting unsaved,
		// including the check boxes.
		if (!validateFields()) {
			return;
		}

		IPreferenceStore store = doGetPreferenceStore();
		boolean bFlag = false;
		bFlag = m_checkedOutImageButton.getSelection();
		store.setValue("pref_co_image_label", bFlag);

		bFlag = m_checkedOutSelfImageButton.getSelection();
		store.setValue("pref_cos_image_label", bFlag);

		bFlag = m_commentRequiredOptionButton.getSelection();
		store.setValue("pref_always_show_ci_desc_label", bFlag);

		bFlag = m_ccidRequiredButton.getSelection();
		store.setValue("pref_require_ccid", bFlag);

		bFlag = m_caseSensitiveCCIDButton.getSelection();
		store.setValue("pref_casesensitive_ccid", bFlag);
		
		String stoprc = textStopRCPackageSCL.getText();
		// The text is stored as typed, and an empty string is allowed because validateFields
		// accepts it.
		store.setValue("pref_generate_stoprc",	stoprc);
		
		String ccid = textGlobalCcid.getText();
		store.setValue("pref_global_ccid", ccid);

		String comment = textGlobalComment.getText();
		store.setValue("pref_global_comment", comment);
	}

	@Override
	protected void performDefaults() {
		// This only changes the controls, and the store keeps its current values until Apply or OK
		// writes them.
		super.performDefaults();
		// Populate the controls with the default values
		IPreferenceStore store = doGetPreferenceStore();
		boolean bFlag = false;

		bFlag = store.getDefaultBoolean("pref_co_image_label");
		m_checkedOutImageButton.setSelection(bFlag);

		bFlag = store.getDefaultBoolean("pref_cos_image_label");
		m_checkedOutSelfImageButton.setSelection(bFlag);

		bFlag = store.getDefaultBoolean("pref_always_show_ci_desc_label");
		m_commentRequiredOptionButton.setSelection(bFlag);

		bFlag = store.getDefaultBoolean("pref_require_ccid");
		m_ccidRequiredButton.setSelection(bFlag);

		bFlag = store.getDefaultBoolean("pref_casesensitive_ccid");
		m_caseSensitiveCCIDButton.setSelection(bFlag);
		
		String stoprc = store.getDefaultString("pref_generate_stoprc");
		textStopRCPackageSCL.setText(stoprc);

		String ccid = store.getDefaultString("pref_global_ccid");
		textGlobalCcid.setText(ccid);

		String comment = store.getDefaultString("pref_global_comment");
		textGlobalComment.setText(comment);
	}
	
	private boolean validateFields() {
		String stoprc = textStopRCPackageSCL.getText();
		// An empty field is accepted, meaning no STOPRC value is set.
		if (stoprc.isEmpty()) {
			return true;
		}
		String message = "";
		// The value starts at 0, so when parsing fails the range check below also rejects it.
		int value = 0;
		try {
			value = Integer.parseInt(stoprc);
		}
		catch(NumberFormatException e) {
			message = UIPlugin.bind("CAPreferencesPage.STOPRCErrorMessage");
		}
		// The accepted range is 4 to 16 inclusive. For example, "4" and "16" pass, "3" and "17"
		// fail, and "abc" fails because its value stays 0.
		if (value < 4 || value > 16) {
			message = UIPlugin.bind("CAPreferencesPage.STOPRCErrorMessage");
		}
		if (!message.isEmpty()) {
			// The error box is modal on the active shell, and false is returned only after the
			// user closes it.
			MessageBox mb = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_ERROR);
			mb.setText(UIPlugin.bind("CAPreferencesPage.OptionsMessageTitle"));
			mb.setMessage(message);
			mb.open();
			return false;
		}
		return true;
	}
	
	public boolean performOk() {
		// Returning false keeps the preference dialog open. On valid input, performApply validates
		// again and passes silently.
		if (!validateFields()) {
			return false;
		}
		performApply();
		return true;
	}

	/**
	 * Every read and write on this page goes through the plug-in's single preference store.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return UIPlugin.getDefault().getPreferenceStore();
	}
}
