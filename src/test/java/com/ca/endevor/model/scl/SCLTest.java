/*
 * Checks the SCL text that GenerateSCL, MoveSCL and DeleteSCL write for one fixed element, PROG1
 * of type COBOL at DEV/FIN/PAY stage 1. The boolean constructor argument switches the layout:
 * false gives a single line, and true puts each clause on its own line with a leading newline and
 * a closing period line. Preferences set in a test are reset after each test.
 */
package com.ca.endevor.model.scl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SCLTest {

	/**
	 * FROM clause shared by every statement; it carries no stage, which follows the TYPE clause.
	 */
	private static final String FROM = "  FROM ENVIRONMENT 'DEV' SYSTEM 'FIN' SUBSYSTEM 'PAY'";

	private final IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();

	private final Element element = element();

	private static Element element() {
		LocationDescriptor location = new LocationDescriptor("DEV", "FIN", "PAY", "1", null);
		return new Element("PROG1", location, new Type("COBOL", null, location.getSystem(), location.getStage()), null);
	}

	@AfterEach
	void resetPreferences() {
		store.setToDefault("pref_generate_stoprc");
		store.setToDefault("pref_casesensitive_ccid");
	}

	@Test
	void generateWritesStopRcAndItsOptions() {
		GenerateActionOptions options = new GenerateActionOptions();
		assertEquals("GENERATE ELEMENT 'PROG1'" + FROM + "    TYPE 'COBOL' STAGE NUM 1  OPTIONS .",
				new GenerateSCL(element, options, false).generateSCLStatement());

		// A STOPRC preference adds a SET STOPRC statement before the GENERATE.
		store.setValue("pref_generate_stoprc", "8");
		options.setCcid("it's");
		options.setComment("fix");
		options.setGenerateInPlace(false);
		options.setProcGroupOverride(true);
		options.setProcGroup("cblbat");
		// The CCID is upper-cased and, because it holds a quote, written in double quotes; the
		// comment keeps its case, and generating not in place writes COPYBACK.
		assertEquals("\nSET STOPRC 8 . \nGENERATE ELEMENT 'PROG1'\n" + FROM + "\n    TYPE 'COBOL' STAGE NUM 1\n"
				+ "  OPTIONS CCID \"IT'S\" COMMENTS 'fix' COPYBACK PROCESSOR GROUP EQ CBLBAT\n .\n",
				new GenerateSCL(element, options, true).generateSCLStatement());

		// With case-sensitive CCIDs the CCID keeps its case, and NOSOURCE replaces COPYBACK.
		store.setValue("pref_casesensitive_ccid", true);
		options.setGenerateNoSource(true);
		assertTrue(new GenerateSCL(element, options, false).generateSCLStatement()
				.endsWith("OPTIONS CCID \"it's\" COMMENTS 'fix' NOSOURCE PROCESSOR GROUP EQ CBLBAT ."));
	}

	@Test
	void moveWritesItsOptionsAndRetainSignoutWinsOverSignoutTo() {
		MoveActionOptions options = new MoveActionOptions();
		options.setSignoutTo("user2");
		assertEquals("MOVE ELEMENT 'PROG1'" + FROM + "    TYPE 'COBOL' STAGE NUM 1  OPTIONS SIGNOUT TO USER2 .",
				new MoveSCL(element, options, false).generateSCLStatement());

		options.setCcid("C1");
		options.setSync(true);
		options.setMoveWithHistory(true);
		options.setDeleteFromElement(false);
		// Once retain signout is set, the OPTIONS clause ends in RETAIN SIGNOUT JUMP and the
		// earlier SIGNOUT TO USER2 is gone.
		options.setRetainSignout(true);
		options.setAckElemJump(true);
		assertTrue(new MoveSCL(element, options, true).generateSCLStatement().endsWith("\n  OPTIONS CCID 'C1'"
				+ " SYNCHRONIZE WITH HISTORY BYPASS ELEMENT DELETE RETAIN SIGNOUT JUMP\n .\n"));
	}

	@Test
	void deleteWritesTypAndOverrideSignout() {
		DeleteActionOptions options = new DeleteActionOptions();
		options.setComment("gone");
		options.setOverrideSignout(true);
		// Delete spells the type keyword TYP rather than TYPE.
		assertEquals("\nDELETE ELEMENT 'PROG1'\n" + FROM + "\n    TYP 'COBOL' STAGE NUM 1\n"
				+ "  OPTIONS COMMENTS 'gone' OVERRIDE SIGNOUT\n .\n",
				new DeleteSCL(element, options, true).generateSCLStatement());
	}
}
