package com.ca.endevor.ui;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the com.ca.endevor.ui package.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.ui.messages"; //$NON-NLS-1$
	public static String UIPlugin_ContinueQuestion;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
