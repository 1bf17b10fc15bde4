/*
 * Binds the package's message keys to localized texts: the static block fills each public static
 * String from the bundle named by BUNDLE_NAME.
 */
package com.ca.endevor.jobs;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the com.ca.endevor.jobs package.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.jobs.messages"; //$NON-NLS-1$
	public static String ProjectRetrieveJob_Error;
	public static String ProjectRetrieveJob_Name;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
