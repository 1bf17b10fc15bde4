/*
 * Collects a connection's name, URL, user, password and configuration, and builds the Connection
 * only when OK passes its checks. The List button builds a temporary Connection with no
 * configuration from the current fields and runs the configuration request synchronously on the UI
 * thread. The request fills the combo, and OK requires a chosen entry from it. The caller reads
 * getConnection() after open() returns Window.OK. The static askPassword prompts for the password
 * of an existing connection from any thread.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.service.EndevorConfigurationThread;
import com.ca.endevor.service.beans.ConfigurationJsonBean;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a new connection: its name, the server's URL, the user and password, and one of the
 * configurations that the server lists.
 */
public class NewConnectionDialog extends TitleAreaDialog {

	private Text name;
	private Text url;
	private Text user;
	private Text password;
	private Combo configuration;
	/**
	 * Set only by a successful OK; stays null after Cancel.
	 */
	private Connection connection;

	public NewConnectionDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.NewConnectionDialog_Title);
		setTitle(Messages.NewConnectionDialog_Title);
		setMessage(Messages.NewConnectionDialog_Message);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: a label plus a field spanning two columns, or the configuration label,
		// combo and List button.
		container.setLayout(new GridLayout(3, false));
		name = createText(container, Messages.NewConnectionDialog_Name, SWT.BORDER);
		url = createText(container, Messages.NewConnectionDialog_URL, SWT.BORDER);
		url.setText("http://"); //$NON-NLS-1$
		user = createText(container, Messages.NewConnectionDialog_User, SWT.BORDER);
		// SWT.PASSWORD masks the typed characters.
		password = createText(container, Messages.NewConnectionDialog_Password, SWT.BORDER | SWT.PASSWORD);
		new Label(container, SWT.NONE).setText(Messages.NewConnectionDialog_Configuration);
		configuration = new Combo(container, SWT.READ_ONLY);
		configuration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button list = new Button(container, SWT.PUSH);
		list.setText(Messages.NewConnectionDialog_List);
		list.addListener(SWT.Selection, e -> listConfigurations());
		return area;
	}

	private Text createText(Composite parent, String label, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, style);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return text;
	}

	private Connection newConnection(String config) {
		return new Connection(name.getText().trim(), url.getText().trim().replaceAll("/+$", ""), config, //$NON-NLS-1$ //$NON-NLS-2$
				user.getText().trim(), password.getText());
	}

	/**
	 * Fills the configuration combo from the server, or shows why it could not.
	 */
	void listConfigurations() {
		final EndevorConfigurationThread thread = new EndevorConfigurationThread();
		// There is no configuration yet, because this request is what lists the configurations.
		thread.setRepo(newConnection(null));
		// run() is called directly rather than start(), so the work happens on the UI thread under
		// a busy cursor and finishes before the next line.
		BusyIndicator.showWhile(getShell().getDisplay(), () -> thread.run());
		// Cleared before either outcome, so a failed listing leaves the combo empty and OK then
		// refuses.
		configuration.removeAll();
		if (thread.isFailure() || thread.getConfigurations() == null) {
			setErrorMessage(thread.getErrMsg() == null ? Messages.NewConnectionDialog_NoAnswer : thread.getErrMsg());
			return;
		}
		setErrorMessage(null);
		for (ConfigurationJsonBean bean : thread.getConfigurations()) {
			configuration.add(bean.getName());
		}
		// With an empty list from the server, SWT ignores the out-of-range index and the combo
		// stays empty.
		configuration.select(0);
	}

	@Override
	protected void okPressed() {
		// The password and URL are not checked. An empty combo text means no configuration was
		// listed.
		if (name.getText().isBlank() || user.getText().isBlank() || configuration.getText().isEmpty()) {
			setErrorMessage(Messages.NewConnectionDialog_Missing);
			return;
		}
		// Looked up by the trimmed name, which is the same name newConnection stores.
		if (RepositoryController.getInstance().getConnection(name.getText().trim()) != null) {
			setErrorMessage(Messages.NewConnectionDialog_Exists);
			return;
		}
		connection = newConnection(configuration.getText());
		super.okPressed();
	}

	/**
	 * @return the connection that OK made, or null
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Asks for the password of a connection, which is not kept across restarts.
	 *
	 * @return the password, or null when the user cancels
	 */
	public static String askPassword(final Connection connection) {
		// A one-element array, because the lambda can only capture effectively final locals.
		// syncExec blocks until the UI thread has run the lambda, so result[0] is settled before
		// the return.
		final String[] result = new String[1];
		Display.getDefault().syncExec(() -> {
			InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(),
					Messages.NewConnectionDialog_Password, Messages.bind(Messages.NewConnectionDialog_AskPassword,
							connection.getUserName(), connection.getConnectionName()), "", null) { //$NON-NLS-1$
				@Override
				protected int getInputTextStyle() {
					return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
				}
			};
			// Cancel or closing the dialog leaves result[0] null.
			if (dialog.open() == Window.OK) {
				result[0] = dialog.getValue();
			}
		});
		return result[0];
	}
}
