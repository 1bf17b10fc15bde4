/*
 * Holds the localized texts of the element package, which the add and retrieve code uses for
 * dialogs, progress and status messages. When the class initializes, NLS.initializeMessages
 * assigns each public static String field the value of the bundle key with the same name.
 */
package com.ca.endevor.element;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the com.ca.endevor.element package.
 */
public class Messages extends NLS {
	/**
	 * The bundle's base name; each field below must match a key of this bundle, because NLS
	 * assigns the values by field name.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.element.messages"; //$NON-NLS-1$
	public static String AddElements_Add;
	public static String AddElements_AddingElements;
	public static String AddElements_ElementNotExists;
	public static String AddElements_ExceededSourceLengthMessage;
	public static String AddElements_ExceededSourceLengthTitle;
	public static String AddElements_List;
	public static String AddElements_LocalResourceNotExists;
	public static String AddElements_MapperEntryNotExists;
	public static String AddElements_PreFetchProGroup;
	public static String AddElements_ProblemsWithLocalResource;
	public static String AddElements_WaitingForJob;
	public static String TempFileManager_Add;
	public static String TempFileManager_Added;
	public static String TempFileManager_NotOnServer;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
