package com.ca.endevor.ui;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Endevor plug-in: its preference store, images, log and messages.
 */
public class UIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ca.endevor"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCES =
			ResourceBundle.getBundle("com.ca.endevor.ui.messages"); //$NON-NLS-1$

	private static UIPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static UIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the image of a file under icons/, e.g. "small/element.png", kept in the image registry.
	 */
	public Image getImage(String path) {
		ImageRegistry registry = getImageRegistry();
		Image image = registry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + path); //$NON-NLS-1$
			registry.put(path, descriptor);
			image = registry.get(path);
		}
		return image;
	}

	/**
	 * @return the rows kept in a file of the plug-in's state folder, none when there is no file
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<Map<String, T>> loadState(String fileName) {
		File file = plugin.getStateLocation().append(fileName).toFile();
		try {
			if (file.exists()) {
				return (List<Map<String, T>>) (List<?>) new ObjectMapper().readValue(file, List.class);
			}
		} catch (IOException e) {
			logError(e);
		}
		return new ArrayList<Map<String, T>>();
	}

	/**
	 * Keeps rows in a file of the plug-in's state folder.
	 */
	public static void saveState(String fileName, List<? extends Map<String, ?>> rows) {
		try {
			new ObjectMapper().writeValue(plugin.getStateLocation().append(fileName).toFile(), rows);
		} catch (IOException e) {
			logError(e);
		}
	}

	/**
	 * Returns the text of a key of the plug-in's message file.
	 */
	public static String bind(String key) {
		return RESOURCES.getString(key);
	}

	public static void logError(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}

	public static void logError(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	public static void logInfo(String message) {
		log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	private static void log(IStatus status) {
		if (plugin != null) {
			plugin.getLog().log(status);
		}
	}

	/**
	 * Shows an error box about the named item on the UI thread.
	 */
	public static void displayErrorMessage(final String title, final String name, final String msg) {
		Display.getDefault().syncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(),
				title, name + ": " + msg)); //$NON-NLS-1$
	}

	/**
	 * Shows an error about the named item and asks whether to continue.
	 *
	 * @return 1 when the user chooses not to continue, else 0
	 */
	public static int displayErrorMessageWithContinue(final String title, final String name, final String msg) {
		final boolean[] goOn = new boolean[1];
		Display.getDefault().syncExec(() -> goOn[0] = MessageDialog.openQuestion(
				Display.getDefault().getActiveShell(), title,
				name + ": " + msg + "\n" + Messages.UIPlugin_ContinueQuestion)); //$NON-NLS-1$ //$NON-NLS-2$
		return goOn[0] ? 0 : 1;
	}
}
