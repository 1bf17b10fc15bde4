/*
 * Drives the search dialog against a fresh in-memory test server. The first test fills the
 * dialog's combos and texts, presses OK, and checks the added project, its elements and its place
 * in a project tree. It then reopens the dialog on that project. The second test sends project
 * events to a tree whose shell is already disposed. Widgets are found by type and position, so
 * reordering the dialog's controls breaks these indexes.
 */
package com.ca.endevor.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.tests.TestUtils;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class SearchDialogTest {

	/**
	 * Firing Selection after setText makes the dialog's listeners react as they would to a user's
	 * pick.
	 */
	private static void choose(Combo combo, String text) {
		combo.setText(text);
		combo.notifyListeners(SWT.Selection, null);
	}

	/** Presses OK of an open dialog, after setting its element text, and lists the project it adds. */
	private static Project ok(SearchDialog dialog, String elements) throws Exception {
		// The second Text is the element field; the first, filled in the test, holds the type.
		TestUtils.find(dialog.getShell(), Text.class).get(1).setText(elements);
		TestUtils.find(dialog.getShell(), Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst()
				.get().notifyListeners(SWT.Selection, null);
		// The added project is taken as the last one the controller's iterator yields. The method
		// then waits for that project's job family and pumps events until readAndDispatch reports
		// an empty queue.
		Project added = null;
		for (Iterator<IProject> all = ProjectController.getInstance().getIterator(); all.hasNext();) {
			added = (Project) all.next();
		}
		Job.getJobManager().join("ProjectMapRetrieveJob" + added.getName(), null);
		while (Display.getCurrent().readAndDispatch()) {
			// deliver the project's events
		}
		return added;
	}

	@Test
	void searchesTheRepositoryThenTheProjectsMap() throws Exception {
		Connection connection = new Connection("SearchTest", TestUtils.startEndevorServer(), "ENDEVOR", "user1", "pw");
		RepositoryController.getInstance().addConnection(connection);
		RepositoryTreeNode repository = RepositoryController.getInstance().fetchRepositoryNode("SearchTest");
		IEndevorTreeNode acctpay = repository.getChildren().getFirst().getChildren().getFirst();
		Shell shell = TestUtils.activeShell();
		TreeViewer viewer = new TreeViewer(shell);
		viewer.setContentProvider(new ProjectTreeViewContentProvider());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(ProjectController.getInstance().fetchRootNode());

		SearchDialog dialog = new SearchDialog(shell, new StructuredSelection(acctpay), false);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Combo> combos = TestUtils.find(dialog.getShell(), Combo.class);
		assertEquals("FINANCE", combos.get(0).getText());
		assertEquals("ACCTPAY", combos.get(1).getText());
		// The server's map has environments DEV and QA, each with stages 1 and 2, and "*" is
		// offered first.
		assertArrayEquals(new String[] {"*", "DEV", "QA"}, combos.get(2).getItems());
		// An environment that is not on the map is expected to fall back to "*".
		choose(combos.get(0), "NOSUCH");
		assertEquals("*", combos.get(0).getText());
		choose(combos.get(0), "FINANCE");
		choose(combos.get(1), "ACCTPAY");
		choose(combos.get(2), "DEV");
		assertArrayEquals(new String[] {"*", "1", "2"}, combos.get(3).getItems());
		TestUtils.find(dialog.getShell(), Text.class).get(0).setText("COBOL");
		Button searchMap = TestUtils.find(dialog.getShell(), Button.class).get(0);
		assertTrue(searchMap.isEnabled());
		searchMap.setSelection(true);
		Project project = ok(dialog, "*");

		assertEquals("DEV", project.getEnvironmentName());
		assertEquals("COBOL", project.getType());
		assertEquals("false", project.getProjctLocnFilter());
		List<Element> elements = project.getElements();
		// With the map search checked, the server lists DEV elements and those further up the map,
		// in stage order: PROG1 and PROG2 at DEV stage 1, then PROG1 at QA stage 1.
		assertEquals(List.of("PROG1.COBOL", "PROG2.COBOL", "PROG1.COBOL"),
				elements.stream().map(Element::getFullName).toList());
		// PROG1 at DEV 1 is based on level 0100 while QA 1 holds 0101, so its out-of-sync partner
		// is the QA copy.
		assertEquals("QA", elements.get(0).getOutOfSyncElement().getEnvironment().getName());
		viewer.expandAll();
		// The added project is the tree's last root, with one child per element.
		assertEquals(3, viewer.getTree().getItem(viewer.getTree().getItemCount() - 1).getItemCount());

		ProjectController.getInstance().setSelectedProject(project);
		dialog = new SearchDialog(shell, new StructuredSelection(project), true);
		dialog.setBlockOnOpen(false);
		dialog.open();
		combos = TestUtils.find(dialog.getShell(), Combo.class);
		assertFalse(combos.get(0).isEnabled());
		// Only PROG2 is expected, because no inventory element is named NOSUCH.
		Project inMap = ok(dialog, "PROG2;NOSUCH");
		assertEquals(2, inMap.getProjectType());
		assertEquals("1", inMap.getEntryStage());
		assertEquals(List.of("PROG2.COBOL"), inMap.getElements().stream().map(Element::getFullName).toList());
		assertNotNull(ProjectController.getInstance().getProject(inMap.getName()));
		shell.dispose();
	}

	@Test
	void aClosedProjectTreeNoLongerFollowsItsProjects() throws Exception {
		Project project = TestUtils.listedProject("ViewTest", "QA", "*", "*");
		Shell shell = new Shell();
		TreeViewer viewer = new TreeViewer(shell);
		viewer.setContentProvider(new ProjectTreeViewContentProvider());
		viewer.setInput(ProjectController.getInstance().fetchRootNode());
		while (Display.getCurrent().readAndDispatch()) {
			// deliver the project's "Project" event to the open tree
		}
		// The test has no assertion: it passes as long as delivering the map event after the shell
		// is disposed throws nothing.
		shell.dispose();
		project.setElements(List.of());
		while (Display.getCurrent().readAndDispatch()) {
			// deliver the "map" event
		}
	}
}
