/*
 * Integration tests of element actions against the test server: retrieving into the workspace,
 * submitting Generate, Move and Delete options, and the CCID check of the options dialog. The
 * project lists every system and subsystem of DEV once. Each submitted job is joined, its result
 * must be OK, and the relisting job is awaited before the next step reads the shared project.
 */
package com.ca.endevor.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.commands.EndevorCommands;
import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.tests.TestUtils;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.ActionOptionsDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ElementActionsTest {

	private static Project project;

	@BeforeAll
	static void listProject() throws Exception {
		project = TestUtils.listedProject("ActionsTest", "DEV", "*", "*");
	}

	/**
	 * Relisting runs as a job family named after the project; joining it lets element() see the
	 * state after the last action.
	 */
	private static void waitForList() throws Exception {
		Job.getJobManager().join("ProjectMapRetrieveJob" + project.getName(), null);
	}

	private static Element element(String name) {
		// Returns null once the name is gone, which the delete step relies on.
		return project.getElements().stream().filter(e -> e.getName().equals(name)).findFirst().orElse(null);
	}

	private static void run(Job job) throws Exception {
		job.join();
		assertTrue(job.getResult().isOK(), job.getResult().getMessage());
		waitForList();
	}

	@Test
	void retrievesIntoTheWorkspaceAndReadsTheSavedMapBack() throws Exception {
		run(EndevorCommands.retrieve(List.of(element("PROG1"), element("JOB1"))));
		IFile file = TempFileManager.getEclipseProject(project, null).getFile("JOB1.jcl");
		assertTrue(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8).startsWith("//JOB1 JOB"));

		// Clears the private maps cache by reflection, so getMap must read the map back from the
		// project instead of returning the in-memory one.
		Field maps = TempFileManager.class.getDeclaredField("maps");
		maps.setAccessible(true);
		((Map<?, ?>) maps.get(TempFileManager.getInstance())).clear();
		Map<String, ListingMapperEntry> readBack = TempFileManager.getInstance().getMap(project);
		// The map read back keeps retrieval order, PROG1.cbl before JOB1.jcl.
		assertEquals(List.of("PROG1.cbl", "JOB1.jcl"), List.copyOf(readBack.keySet()));
		ListingMapperEntry entry = readBack.get("PROG1.cbl");
		assertEquals("0102", entry.getVvll());
		assertNotNull(entry.getFingerprint());
		// The stored fingerprint must match the one on the listed element.
		assertEquals(entry.getFingerprint(), entry.getElement().getFingerprint());
		assertEquals("FINANCE", entry.getElement().getSystem().getName());
		assertFalse(entry.isUnsourced());
	}

	@Test
	void generatesMovesAndDeletesThroughTheirSCL() throws Exception {
		// PROG2 is expected to start with status decor 2 and end at 0 after its generate job.
		assertEquals(2, element("PROG2").getStatusDecor());
		run(EndevorCommands.submit(List.of(element("PROG2")), new GenerateActionOptions()));
		assertEquals(0, element("PROG2").getStatusDecor());

		run(EndevorCommands.submit(List.of(element("PROG5")), new MoveActionOptions()));
		assertEquals("2", element("PROG5").getStage().getName());

		run(EndevorCommands.submit(List.of(element("COPY2")), new DeleteActionOptions()));
		assertEquals(null, element("COPY2"));

		// PROG3 is not passed through run because its delete is expected to fail; the failure
		// message must name OTHERUSR.
		Job refused = EndevorCommands.submit(List.of(element("PROG3")), new DeleteActionOptions());
		refused.join();
		assertTrue(refused.getResult().getMessage().contains("OTHERUSR"), refused.getResult().getMessage());
	}

	@Test
	void optionsDialogRefusesAnEmptyRequiredCcid() {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		// Makes the CCID required for the dialog; the finally block restores the default so other
		// tests see it unset.
		store.setValue("pref_require_ccid", true);
		try {
			GenerateActionOptions options = new GenerateActionOptions();
			ActionOptionsDialog dialog = new ActionOptionsDialog(new Shell(), options, "Generate");
			// A non-blocking open returns at once, so the test can press OK itself by firing a
			// Selection event.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Button ok = TestUtils.find(dialog.getShell(), Button.class).stream()
					.filter(b -> "OK".equals(b.getText())).findFirst().get();
			ok.notifyListeners(SWT.Selection, null);
			// With the CCID empty the dialog must stay open; once c1 is typed it closes, its shell
			// becomes null and the option is stored upper-cased as C1.
			assertFalse(dialog.getShell().isDisposed());
			TestUtils.find(dialog.getShell(), Text.class).get(0).setText("c1");
			ok.notifyListeners(SWT.Selection, null);
			assertTrue(dialog.getShell() == null);
			assertEquals("C1", options.getCcid());
		} finally {
			store.setToDefault("pref_require_ccid");
		}
	}
}
