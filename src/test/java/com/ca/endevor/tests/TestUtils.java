package com.ca.endevor.tests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers of the tests: controls of a widget tree and answering modal boxes.
 */
public final class TestUtils {

	private TestUtils() {
	}

	/** The controls of a type under a composite, in creation order. */
	public static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}

	/** An open shell that the display reports active, as the IDE's dialogs are. */
	public static Shell activeShell() {
		Shell shell = new Shell();
		shell.open();
		shell.forceActive();
		long end = System.currentTimeMillis() + 5000;
		while (shell.getDisplay().getActiveShell() != shell && System.currentTimeMillis() < end) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();
			}
		}
		return shell;
	}

	/** Presses Return in the modal box that the code under test is about to open. */
	public static void closeNextMessageBox() {
		Display display = Display.getCurrent();
		display.timerExec(700, () -> {
			for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
				Event e = new Event();
				e.type = type;
				e.character = SWT.CR;
				e.keyCode = SWT.CR;
				display.post(e);
			}
		});
	}
}
