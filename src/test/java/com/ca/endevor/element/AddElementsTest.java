/*
 * Integration tests of adding workspace files as Endevor elements: files are written into the
 * project's Eclipse project, AddElements runs on the elements that their listing-map entries point
 * at, and the entries are checked afterwards. All tests share the one listed project. Dialogs
 * raised during a run are answered through TestUtils, either queued before the call or, for the
 * wizard, from a UI timer.
 */
package com.ca.endevor.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.commands.EndevorCommands;
import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.tests.TestUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AddElementsTest {

	private static Project project;

	@BeforeAll
	static void listProject() throws Exception {
		project = TestUtils.listedProject("AddTest", "DEV", "FINANCE", "ACCTPAY");
	}

	/**
	 * Creates the file or overwrites an existing one, so a test can re-save a retrieved file under
	 * the same name to make a local edit.
	 */
	private static IFile write(String name, String source) throws Exception {
		IFile file = TempFileManager.getEclipseProject(project, null).getFile(name);
		ByteArrayInputStream contents = new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(contents, true, false, null);
		} else {
			file.create(contents, true, null);
		}
		return file;
	}

	private static Element element(String name) {
		return project.getElements().stream().filter(e -> e.getName().equals(name)).findFirst().get();
	}

	/**
	 * Maps each file to the element its listing-map entry points at, adds them all in one
	 * AddElements run, and returns the first file's entry as it stands after the run.
	 */
	private static ListingMapperEntry add(IFile... files) throws Exception {
		new AddElements(Stream.of(files).map(f -> (EndevorModelEntity) TempFileManager.getInstance()
				.getListingMapperEntry(f).getElement()).toList()).run(new NullProgressMonitor());
		return TempFileManager.getInstance().getListingMapperEntry(files[0]);
	}

	@Test
	void addsANewFileAndUpdatesARetrievedOne() throws Exception {
		// A file never retrieved before is expected to become element NEWPROG.COBOL at VVLL 0100,
		// with a sourced entry.
		ListingMapperEntry added = add(write("NEWPROG.cbl", "       PROGRAM-ID. NEWPROG.\n"));
		assertFalse(added.isUnsourced());
		assertEquals("0100", added.getVvll());
		assertEquals("NEWPROG.COBOL", added.getElement().getFullName());

		IFile file = TempFileManager.getInstance().retrieve(element("PROG2"), null);
		write(file.getName(), "       PROGRAM-ID. PROG2.\n      * CHANGED\n");
		assertEquals("0102", add(file).getVvll());
	}

	@Test
	void asksBeforeAddingAFileWhoseElementChangedOnTheServer() throws Exception {
		Element prog1 = element("PROG1");
		IFile file = TempFileManager.getInstance().retrieve(prog1, null);
		Connection conn = project.getConnectionObject();
		// Changes PROG1 on the server behind the retrieved copy, passing the old fingerprint, so
		// the later add finds the local file out of sync.
		conn.getRoot().addElement("ENDEVOR", "DEV", "1", "FINANCE", "ACCTPAY", "COBOL", "PROG1", "CHANGED THERE\n",
				prog1.getFingerprint(), null);
		write(file.getName(), "CHANGED HERE\n");
		IFile next = write("NEXT.cbl", "       PROGRAM-ID. NEXT.\n");
		// Queues two answers of Refresh instead of adding; asked then collects the questions
		// raised, and both are expected to be Out of sync.
		List<String> asked = TestUtils.answer("Refresh instead of adding", 2);
		assertEquals("0102", add(file, next).getVvll());
		assertFalse(TempFileManager.getInstance().getListingMapperEntry(next).isUnsourced());
		assertEquals(List.of("Out of sync", "Out of sync"), asked);
		// Refreshing put the server's text into the local source, while NEXT.cbl in the same run
		// was still added.
		assertEquals("CHANGED THERE\n", TempFileManager.getInstance().getSource(prog1, null));
	}

	@Test
	void retrievesAMovedElementUnderItsTypesExtension() throws Exception {
		EndevorCommands.submit(List.of(element("COPY1")), new MoveActionOptions()).join();
		Job.getJobManager().join("ProjectMapRetrieveJob" + project.getName(), null);
		assertEquals("COPY1.cpy", TempFileManager.getInstance().retrieve(element("COPY1"), null).getName());
	}

	@Test
	void addsANewFileOfAProjectOfEveryEnvironmentWhereTheWizardSays() throws Exception {
		Project any = TestUtils.listedProject("AddAnyTest", "*", "*", "*");
		IFile file = TempFileManager.getEclipseProject(any, null).getFile("NEW3.cbl");
		file.create(new ByteArrayInputStream("       PROGRAM-ID. NEW3.\n".getBytes()), true, null);
		Display display = Display.getCurrent();
		// The add blocks in the wizard dialog, so this timer fills the dialog's second and third
		// text fields with FINANCE and ACCTPAY and presses Finish from the UI thread.
		display.timerExec(1000, () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getText().equals("Add NEW3 to Endevor")) {
					TestUtils.find(shell, Text.class).get(1).setText("FINANCE");
					TestUtils.find(shell, Text.class).get(2).setText("ACCTPAY");
				}
			}
			TestUtils.answer("&Finish", 1);
		});
		ListingMapperEntry added = add(file);
		assertEquals("0100", added.getVvll());
		assertEquals("DEV/FINANCE", added.getElement().getEnvironment().getName() + "/"
				+ added.getElement().getSystem().getName());
	}

	@Test
	void asksBeforeAddingLinesLongerThanTheSourceLength() throws Exception {
		AddActionOptions options = new AddActionOptions();
		IFile tooLong = write("LONG.cbl", "x".repeat(81) + "\n");
		// The file is checked against 80 and 0 first; canBeAdded then raises one question,
		// answered Cancel, and returns false for the 81-character line.
		FileUtils.checkFile(tooLong, 80, 0);
		List<String> asked = TestUtils.answer("Cancel", 1);
		assertFalse(AddElements.canBeAdded(tooLong, options));
		assertEquals(1, asked.size());

		IFile blanks = write("BLANKS.cbl", "x".repeat(80) + "   \n");
		FileUtils.checkFile(blanks, 80, 0);
		assertTrue(AddElements.canBeAdded(blanks, options));
	}
}
