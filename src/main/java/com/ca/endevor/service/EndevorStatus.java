package com.ca.endevor.service;

import com.ca.endevor.ui.UIPlugin;

import org.eclipse.core.runtime.Status;

/**
 * The outcome of an Endevor action on an element, e.g. ERROR when the element is not on the
 * server.
 */
public class EndevorStatus extends Status {

	public EndevorStatus(int severity, String message) {
		super(severity, UIPlugin.PLUGIN_ID, message);
	}
}
