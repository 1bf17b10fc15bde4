/*
 * Checks that EndevorRestAsynchHandler sends requests with or without a progress monitor, adds a
 * Bearer Authorization header once the client carries a passticket, and returns null when the
 * monitor is canceled. The test server echoes the method and the Authorization header and holds
 * any /slow request until the latch is released.
 */
package com.ca.endevor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ca.endevor.tests.TestUtils;
import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.glassfish.jersey.client.JerseyClientBuilder;
import org.junit.jupiter.api.Test;

class EndevorRestAsynchHandlerTest {

	@Test
	void sendsSyncAndAsyncWithThePassticketAndCancelsThroughTheMonitor() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer server = TestUtils.serve(exchange -> {
			if (exchange.getRequestURI().getPath().equals("/slow")) {
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			TestUtils.reply(exchange, 200, exchange.getRequestMethod() + " " + auth);
		});
		try {
			Client client = JerseyClientBuilder.createClient();
			WebTarget target = client.target(TestUtils.url(server));
			EndevorRestAsynchHandler handler = new EndevorRestAsynchHandler(client);
			// With no passticket property no Authorization header is sent, so the echo reads null.
			assertEquals("GET null", handler.requestGET(target.request(), null).readEntity(String.class));

			client.property(EndevorServiceRest.PASSTICKET, "T9");
			assertEquals("PUT Bearer T9", handler.requestPUT(target.request(), Entity.text("x"),
					new NullProgressMonitor()).readEntity(String.class));

			NullProgressMonitor monitor = new NullProgressMonitor();
			// Cancels from another thread while the /slow request is held; the finally block
			// releases the latch so the server thread can finish before stop.
			new Thread(() -> monitor.setCanceled(true)).start();
			assertNull(handler.requestGET(target.path("slow").request(), monitor));
		} finally {
			release.countDown();
			server.stop(0);
		}
	}
}
