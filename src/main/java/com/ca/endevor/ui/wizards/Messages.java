/*
 * Loads the localized texts of the wizards package into the public static fields below through the
 * Eclipse NLS mechanism, so the dialog and wizard code reads each text as a plain field such as
 * ElementWizardDialog_CancelAll.
 */
package com.ca.endevor.ui.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the com.ca.endevor.ui.wizards package.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; a field below is filled only when its name matches a key
	 * there.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.ui.wizards.messages"; //$NON-NLS-1$
	public static String AddElementWizard_Ccid;
	public static String AddElementWizard_CcidRequired;
	public static String AddElementWizard_Comment;
	public static String AddElementWizard_CommentRequired;
	public static String AddElementWizard_Environment;
	public static String AddElementWizard_Location;
	public static String AddElementWizard_Message;
	public static String AddElementWizard_NoType;
	public static String AddElementWizard_OverrideSignout;
	public static String AddElementWizard_OverrideSignoutForAll;
	public static String AddElementWizard_Subsystem;
	public static String AddElementWizard_System;
	public static String AddElementWizard_Title;
	public static String AddElementWizard_Type;
	public static String ElementWizardDialog_CancelAll;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
