/*
 * NLS fills the static text field from this package's messages bundle on class load, by field
 * name.
 */
package com.ca.endevor.service;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the com.ca.endevor.service package.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.service.messages"; //$NON-NLS-1$
	public static String EndevorServiceRest_NoAnswer;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
