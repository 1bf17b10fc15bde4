/*
 * Holds the texts of the views package as static fields, which NLS fills from the bundle below
 * when the class loads.
 */
package com.ca.endevor.ui.views;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the com.ca.endevor.ui.views package.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.ui.views.messages"; //$NON-NLS-1$
	public static String AddSourceTableViewer_Element;
	public static String AddSourceTableViewer_ProcGroup;
	public static String AddSourceTableViewer_Type;
	public static String ProjectView_Delete;
	public static String ProjectView_Generate;
	public static String ProjectView_Move;
	public static String ProjectView_Processing;
	public static String ProjectView_Refresh;
	public static String ProjectView_Retrieve;
	public static String ProjectView_Search;
	public static String RepositoryView_NewConnection;
	public static String RepositoryView_Search;
	static {
		// Each field receives the value of the bundle key with its own name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
