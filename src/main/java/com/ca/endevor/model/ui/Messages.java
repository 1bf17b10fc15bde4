/*
 * NLS fills these static strings from the package's messages bundle when the class loads, matching
 * each field name to a bundle key.
 */
package com.ca.endevor.model.ui;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the com.ca.endevor.model.ui package.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.model.ui.messages"; //$NON-NLS-1$
	public static String ElementTreeNode_OutOfSync;
	public static String RepositoryTreeNode_LoadError;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
