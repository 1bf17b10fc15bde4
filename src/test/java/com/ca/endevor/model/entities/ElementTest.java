/*
 * Tests Element objects built from listing beans of the test server: the four decoration codes and
 * images chosen from each element's state, and finding the out-of-sync element further up the map.
 * connect registers one connection, loads its inventory and sets up a project that names the
 * connection, so new Element(bean, project) can resolve locations.
 */
package com.ca.endevor.model.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.ca.endevor.tests.TestUtils;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ElementTest {

	private static Connection connection;
	private static Project project;

	@BeforeAll
	static void connect() throws Exception {
		connection = new Connection("ElementTest", TestUtils.startEndevorServer(), "ENDEVOR", " user1 ", "pw");
		RepositoryController.getInstance().addConnection(connection);
		connection.loadInventory(null);
		project = new Project();
		project.setName("ElementTest");
		project.setConnection("ElementTest");
	}

	/**
	 * Lists through the connection's root with the given filters; with search set to true,
	 * matching elements up the map come back as well, as the two-element results below show.
	 */
	private static List<Element> list(String env, String stg, String sys, String sub, String type, String ele,
			boolean search) throws Exception {
		List<Element> elements = new ArrayList<>();
		for (ElementJsonBean bean : connection.getRoot().listElements("ENDEVOR", env, stg, sys, sub, type, ele,
				search, null).getProcessedData(ElementJsonBean.class)) {
			elements.add(new Element(bean, project));
		}
		return elements;
	}

	/**
	 * Compares all four codes as one list, so a failure shows every code at once, labeled with the
	 * element name.
	 */
	private static void assertDecor(Element element, int status, int signout, int lock, int name) {
		assertEquals(List.of(status, signout, lock, name), List.of(element.getStatusDecor(),
				element.getSignoutDecor(), element.getPkgLckDecor(), element.getElementNameDecor()), element.getName());
	}

	@Test
	void decoratesStatusSignoutLockAndName() throws Exception {
		Map<String, Element> byName = new HashMap<>();
		// Merges three listings by name, DEV across all stages plus PROG7 from QA stage 1 and
		// PROG8 from QA stage 2, so each case is one element.
		list("DEV", "*", "*", "*", "COBOL", "PROG*", false).forEach(e -> byName.put(e.getName(), e));
		list("QA", "1", "*", "*", "COBOL", "PROG7", false).forEach(e -> byName.put(e.getName(), e));
		list("QA", "2", "*", "*", "COBOL", "PROG8", false).forEach(e -> byName.put(e.getName(), e));
		UIPlugin plugin = UIPlugin.getDefault();

		Element own = byName.get("PROG1");
		// PROG1 expects codes 0, 2, 0, 3, and status code 0 gives no status image.
		assertDecor(own, 0, 2, 0, 3);
		assertNull(own.getStatusDecorImage());
		assertSame(plugin.getImage("log_out_green.png"), own.getSignoutDecorImage());
		assertSame(plugin.getImage("small/element.png"), own.getElementNameDecorImage());
		assertEquals("FINANCE", own.getSystem().getName());
		assertEquals("PROG1.COBOL", own.getFullName());

		assertDecor(byName.get("PROG2"), 2, 0, 0, 2);
		assertSame(plugin.getImage("element_component.png"), byName.get("PROG2").getElementNameDecorImage());
		assertDecor(byName.get("PROG3"), 3, 1, 0, 3);
		assertSame(plugin.getImage("signout_red2.png"), byName.get("PROG3").getSignoutDecorImage());
		assertDecor(byName.get("PROG4"), 4, 0, 0, 3);
		assertSame(plugin.getImage("error_fatal.png"), byName.get("PROG4").getStatusDecorImage());
		assertDecor(byName.get("PROG5"), 1, 0, 0, 3);
		assertDecor(byName.get("PROG6"), 0, 0, 1, 3);
		assertSame(plugin.getImage("backout.png"), byName.get("PROG6").getPkgLckDecorImage());
		assertDecor(byName.get("PROG7"), 0, 0, 2, 3);
		// PROG8, listed from QA stage 2, is the only one with name code 1, shown with the ghost
		// image.
		assertDecor(byName.get("PROG8"), 0, 0, 0, 1);
		assertSame(plugin.getImage("ghost.png"), byName.get("PROG8").getElementNameDecorImage());
	}

	@Test
	void findsTheElementOutOfSyncUpTheMap() throws Exception {
		List<Element> map = list("DEV", "1", "FINANCE", "ACCTPAY", "COBOL", "PROG1", true);
		assertEquals(2, map.size());
		Element dev1 = map.get(0);
		// The first result is DEV stage 1 and the second is the QA element up the map, which
		// refreshOutOfSyncElement is expected to pick.
		dev1.refreshOutOfSyncElement(map);
		assertSame(map.get(1), dev1.getOutOfSyncElement());
		assertEquals("QA", dev1.getOutOfSyncElement().getEnvironment().getName());

		List<Element> inSync = list("DEV", "1", "FINANCE", "ACCTPAY", "COPYBOOK", "COPY1", true);
		assertEquals(2, inSync.size());
		inSync.get(0).refreshOutOfSyncElement(inSync);
		// COPY1 also has an element up the map, but it is in sync, so no out-of-sync element is
		// set.
		assertNull(inSync.get(0).getOutOfSyncElement());
	}
}
