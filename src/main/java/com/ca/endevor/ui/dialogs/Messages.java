/*
 * Holds the localized texts of the dialogs package as public static String fields, which Eclipse
 * NLS fills from a properties bundle when the class is first loaded. Callers read a field directly
 * or pass it as a template to NLS.bind.
 */
package com.ca.endevor.ui.dialogs;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the com.ca.endevor.ui.dialogs package.
 */
public class Messages extends NLS {
	/**
	 * Resolved as messages.properties and its locale variants in the com.ca.endevor.ui.dialogs
	 * package on the classpath.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.ui.dialogs.messages"; //$NON-NLS-1$
	/**
	 * Each field name must equal a key of the bundle exactly, so renaming a field means renaming
	 * its key too.
	 */
	public static String ActionOptionsDialog_BypassDelete;
	public static String ActionOptionsDialog_Ccid;
	public static String ActionOptionsDialog_CcidRequired;
	public static String ActionOptionsDialog_Comment;
	public static String ActionOptionsDialog_CommentRequired;
	public static String ActionOptionsDialog_CopyBack;
	public static String ActionOptionsDialog_Jump;
	public static String ActionOptionsDialog_NoSource;
	public static String ActionOptionsDialog_OverrideSignout;
	public static String ActionOptionsDialog_ProcGroup;
	public static String ActionOptionsDialog_RetainSignout;
	public static String ActionOptionsDialog_SignoutTo;
	public static String ActionOptionsDialog_Synchronize;
	public static String ActionOptionsDialog_WithHistory;
	public static String MergeChoicesDialog_Add;
	public static String MergeChoicesDialog_Compare;
	/**
	 * This text and MergeChoicesDialog_Map are NLS.bind templates with two arguments each: the
	 * file or element name and its location.
	 */
	public static String MergeChoicesDialog_Local;
	public static String MergeChoicesDialog_Map;
	public static String MergeChoicesDialog_Refresh;
	public static String MergeChoicesDialog_Title;
	/**
	 * A template bound with the user name, then the connection name.
	 */
	public static String NewConnectionDialog_AskPassword;
	public static String NewConnectionDialog_Configuration;
	public static String NewConnectionDialog_Exists;
	public static String NewConnectionDialog_List;
	public static String NewConnectionDialog_Message;
	public static String NewConnectionDialog_Missing;
	public static String NewConnectionDialog_Name;
	public static String NewConnectionDialog_NoAnswer;
	public static String NewConnectionDialog_Password;
	public static String NewConnectionDialog_Title;
	public static String NewConnectionDialog_URL;
	public static String NewConnectionDialog_User;
	public static String SearchDialog_MapSearch;
	public static String SearchDialog_SearchRepo;
	public static String SearchDialog_Warning;
	static {
		// Assigns each public static String field the value of the key with the same name; a key
		// missing from the bundle leaves a warning text in the field instead of null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static fields, so the class is never instantiated.
	 */
	private Messages() {
	}
}
