/*
 * Checks how LocationDescriptor compares locations: equality of the whole location, the
 * project-level comparison that ignores the stage, and the flagged comparison whose four booleans
 * choose which parts to compare.
 */
package com.ca.endevor.model.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LocationDescriptorTest {

	@Test
	void comparesOnlyTheFlaggedParts() {
		LocationDescriptor dev1 = new LocationDescriptor("DEV", "FIN", "PAY", "1", null);
		assertTrue(dev1.isSameLocation(new LocationDescriptor("DEV", "FIN", "PAY", "1", null)));
		// A null location is not the same even with all four flags off.
		assertFalse(dev1.isSameLocation(null, false, false, false, false));

		LocationDescriptor dev2 = new LocationDescriptor("DEV", "FIN", "PAY", "2", null);
		assertFalse(dev1.isSameLocation(dev2));
		assertTrue(dev1.isSameProjectLocation(dev2));

		LocationDescriptor qa1 = new LocationDescriptor("QA", "FIN", "PAY", "1", null);
		assertFalse(dev1.isSameLocation(qa1, true, false, false, false));
		// the system and stage hang on the environment, so they differ too
		assertFalse(dev1.isSameLocation(qa1, false, true, false, false));
		// With all flags off, differing environments still compare equal.
		assertTrue(dev1.isSameLocation(qa1, false, false, false, false));

		LocationDescriptor otherSub = new LocationDescriptor("DEV", "FIN", "REC", "1", null);
		assertFalse(dev1.isSameLocation(otherSub, false, false, true, false));
		assertTrue(dev1.isSameLocation(otherSub, true, true, false, true));

		LocationDescriptor noStage = new LocationDescriptor("DEV", "FIN", "PAY", "1", null);
		noStage.setStage(null);
		assertFalse(dev1.isSameLocation(noStage));
		assertTrue(dev1.isSameProjectLocation(noStage));
		assertFalse(dev1.isGeneric());
		// A wildcard in the system makes the location generic.
		assertTrue(new LocationDescriptor("DEV", "F*", "PAY", "1", null).isGeneric());
	}
}
