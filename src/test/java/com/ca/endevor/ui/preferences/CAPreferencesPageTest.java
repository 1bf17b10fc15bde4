/*
 * Checks the CA preferences page against the plug-in's preference store. Valid values are saved. A
 * StopRC of 3 or a non-number is refused without saving any field. Restoring defaults empties
 * every text and clears every box.
 */
package com.ca.endevor.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.tests.TestUtils;
import com.ca.endevor.ui.UIPlugin;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class CAPreferencesPageTest {

	@Test
	void appliesValidValuesRefusesBadStopRcAndRestoresDefaults() {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		Shell shell = TestUtils.activeShell();
		CAPreferencesPage page = new CAPreferencesPage();
		page.createControl(shell);
		List<Text> texts = TestUtils.find(shell, Text.class);
		List<Button> boxes = TestUtils.find(shell, Button.class);
		// Only check boxes count; buttons without the SWT.CHECK style bit are dropped.
		boxes.removeIf(b -> (b.getStyle() & SWT.CHECK) == 0);
		assertEquals(3, texts.size());
		assertEquals(5, boxes.size());

		texts.get(0).setText("12");
		texts.get(1).setText("CCID1");
		boxes.forEach(b -> b.setSelection(true));
		assertTrue(page.performOk());
		assertEquals("12", store.getString("pref_generate_stoprc"));
		assertEquals("CCID1", store.getString("pref_global_ccid"));
		assertTrue(store.getBoolean("pref_casesensitive_ccid"));

		for (String bad : new String[] {"3", "abc"}) {
			texts.get(0).setText(bad);
			// The CCID OTHER is not saved either, so a refused StopRC blocks the whole apply.
			texts.get(1).setText("OTHER");
			// Return is posted 700 ms later to close the error box that performOk opens, so the
			// test can continue.
			TestUtils.closeNextMessageBox();
			assertFalse(page.performOk());
			assertEquals("12", store.getString("pref_generate_stoprc"));
			assertEquals("CCID1", store.getString("pref_global_ccid"));
		}

		page.performDefaults();
		texts.forEach(t -> assertEquals("", t.getText()));
		boxes.forEach(b -> assertFalse(b.getSelection()));
		assertTrue(page.performOk());
		assertEquals("", store.getString("pref_generate_stoprc"));
		assertFalse(store.getBoolean("pref_casesensitive_ccid"));
		shell.dispose();
	}
}
