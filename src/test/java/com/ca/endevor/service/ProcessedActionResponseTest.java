/*
 * Tests ProcessedActionResponse built from a JSON string or from a JAX-RS Response. A local server
 * records each requested path in downloads and serves the two report texts; for /element it also
 * sends Link headers to both reports and a Fingerprint header. The JSON carries the same report
 * URLs, so counting downloads shows when reports are fetched: not at construction for return code
 * 0004, but at once for 0012.
 */
package com.ca.endevor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.core.utils.IOUtils;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.ca.endevor.tests.TestUtils;
import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.core.Response;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.glassfish.jersey.client.JerseyClientBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProcessedActionResponseTest {

	/**
	 * Report text that scrapeReport reads: the synchronize notice and the VVLL line.
	 */
	private static final String APIMSGS = "SMGR117C  ELEMENT WILL BE SYNCHRONIZED WITH NEXT ELEMENT UP THE MAP\n"
			+ "SMGR121I  ELEMENT VVLL 0102 CREATED AT LOCATION DEV/1\n";
	private static final String C1MSGS1 = "C1G0000I  ELEMENT PROG1 ADDED\n";

	private final List<String> downloads = new CopyOnWriteArrayList<>();
	private HttpServer server;

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private String serveReports() throws Exception {
		server = TestUtils.serve(exchange -> {
			String path = exchange.getRequestURI().getPath();
			downloads.add(path);
			if (path.equals("/element")) {
				exchange.getResponseHeaders().add("Link", "<" + TestUtils.url(server) + "/r/APIMSGS>; rel=\"APIMSGS\"");
				exchange.getResponseHeaders().add("Link", "<" + TestUtils.url(server) + "/r/C1MSGS1>; rel=\"C1MSGS1\"");
				exchange.getResponseHeaders().add("Fingerprint", "F1");
			}
			TestUtils.reply(exchange, 200, path.endsWith("APIMSGS") ? APIMSGS : C1MSGS1);
		});
		return TestUtils.url(server);
	}

	private static String json(String rc, String base) {
		// Builds a response with return and reason codes, two messages, a passticket, an extra
		// unknown field that parsing must tolerate, the two report URLs and one element as data.
		return "{\"returnCode\":\"" + rc + "\",\"reasonCode\":\"0000\",\"messages\":[\"M1\",\"M2\"],"
				+ "\"passticket\":\"T1\",\"tokenValidFor\":3600,\"unknown\":true,\"reports\":{\"APIMSGS\":\"" + base
				+ "/r/APIMSGS\",\"C1MSGS1\":\"" + base + "/r/C1MSGS1\"},\"data\":{\"fullElmName\":\"PROG1\"}}";
	}

	@Test
	void readsJsonDownloadsOnDemandScrapesAndConcatenatesReports() throws Exception {
		String base = serveReports();
		ProcessedActionResponse warning = new ProcessedActionResponse(json("0004", base));
		assertEquals(4, warning.getIntReturnCode());
		assertFalse(warning.isError());
		assertEquals("T1", warning.getPassTicket());
		assertEquals("M1\nM2\n", warning.getMessagesAsText());
		assertEquals("PROG1", warning.getProcessedData(ElementJsonBean.class).get(0).getFullElmName());
		// Reading fields and data fetches no report.
		assertTrue(downloads.isEmpty());

		ScrapedReport scraped = warning.scrapeReport();
		assertEquals("0102", scraped.getVvll());
		assertTrue(scraped.isSynchronize() && scraped.isSyncFeatureEnabled());
		// The concatenated file holds the given header line and then each report in order;
		// scraping and concatenating together fetch each report only once.
		File all = warning.getConcatenatedReport(File.createTempFile("report", ".txt").getPath(), "ADD");
		assertEquals("ADD\n" + APIMSGS + C1MSGS1, IOUtils.readFileToString(all));
		assertEquals(2, downloads.size());

		// An error return code fetches both reports during construction.
		new ProcessedActionResponse(json("0012", base));
		assertEquals(4, downloads.size());

		// A report saying the sync feature is not enabled still counts as a synchronize request,
		// with the feature flagged off.
		ScrapedReport notEnabled = new ScrapedReport("C1G0413C  SYNC IN PLACE OPTIONAL FEATURE NOT ENABLED,"
				+ " SYNC PARAMETER IGNORED\nSMGR129I  ELEMENT VVLL 0101 NOT UPDATED\n");
		assertEquals("0101", notEnabled.getVvll());
		assertTrue(notEnabled.isSynchronize());
		assertFalse(notEnabled.isSyncFeatureEnabled());
	}

	@Test
	void readsLinkAndFingerprintHeadersOfAResponse() throws Exception {
		String base = serveReports();
		Response response = JerseyClientBuilder.createClient().target(base + "/element").request().get();
		ProcessedActionResponse processed = new ProcessedActionResponse(response);
		assertEquals(0, processed.getIntReturnCode());
		assertEquals("F1", processed.getFingerprint());
		assertEquals(base + "/r/C1MSGS1", processed.getUrlC1MSGS1());
		assertEquals(C1MSGS1, IOUtils.readFileToString(processed.getFileC1MSGS1()));
		// No C1MSGSA link was sent, so its URL is empty.
		assertEquals("", processed.getUrlC1MSGSA());
	}
}
