/*
 * Tests listing a server's configurations on a separate thread and building the repository tree
 * from a connection's inventory. The list helper starts the thread and joins it before isFailure,
 * getErrMsg or getConfigurations is read, so results are read only after the thread ends. The tree
 * is checked level by level: systems, subsystems, environments, then stages.
 */
package com.ca.endevor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.model.ui.RootTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.tests.TestUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EndevorConfigurationThreadTest {

	private static EndevorConfigurationThread list(String url) throws Exception {
		EndevorConfigurationThread thread = new EndevorConfigurationThread();
		thread.setRepo(new Connection("C", url, null, "user1", "pw"));
		thread.start();
		thread.join();
		return thread;
	}

	private static List<String> names(IEndevorTreeNode node) {
		return node.getChildren().stream().map(IEndevorTreeNode::getNodeName).collect(Collectors.toList());
	}

	@Test
	void listsTheConfigurationsOfTheServerOrTellsWhyNot() throws Exception {
		EndevorConfigurationThread listed = list(TestUtils.startEndevorServer());
		assertFalse(listed.isFailure());
		assertEquals("ENDEVOR", listed.getConfigurations()[0].getName());

		// Port 1 on localhost is expected to refuse the connection, so the thread reports a
		// failure whose message starts with the URL and leaves the configurations null.
		EndevorConfigurationThread refused = list("http://127.0.0.1:1");
		assertTrue(refused.isFailure());
		assertTrue(refused.getErrMsg().startsWith("http://127.0.0.1:1: "), refused.getErrMsg());
		assertNull(refused.getConfigurations());
	}

	@Test
	void buildsTheTreeFromTheInventory() throws Exception {
		Connection connection = new Connection("T", TestUtils.startEndevorServer(), "ENDEVOR", "user1", "pw");
		RepositoryTreeNode repository = new RepositoryTreeNode(new RootTreeNode(), connection);
		assertEquals(List.of("FINANCE", "PAYROLL"), names(repository));
		IEndevorTreeNode finance = repository.getChildren().getFirst();
		assertEquals(List.of("ACCTPAY", "ACCTREC"), names(finance));
		IEndevorTreeNode acctpay = finance.getChildren().getFirst();
		assertEquals(List.of("DEV", "QA"), names(acctpay));
		// Takes the last environment, QA, and its last stage, 2, which is expected to have no
		// children.
		StageTreeNode qa2 = (StageTreeNode) acctpay.getChildren().getLast().getChildren().getLast();
		assertEquals("2", qa2.getStageNumber());
		assertFalse(qa2.hasChildren());
		// DEV stage 1 is expected to be the entry stage.
		assertTrue(connection.findStage("DEV", 1).isEntryStage());
	}
}
