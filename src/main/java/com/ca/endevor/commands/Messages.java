/*
 * Holds the localized texts of the commands package: NLS.initializeMessages fills each public
 * static String field from the bundle entry with the same name, once, when the class is first
 * initialized.
 */
package com.ca.endevor.commands;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the com.ca.endevor.commands package.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.commands.messages"; //$NON-NLS-1$
	public static String AddToEndevorHandler_NoEndevorFile;
	public static String AddToEndevorHandler_Title;
	public static String EndevorCommands_Compare;
	public static String EndevorCommands_Local;
	public static String EndevorCommands_Remote;
	public static String EndevorCommands_Retrieve;
	public static String EndevorCommands_RetrieveError;
	public static String EndevorCommands_Submit;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
