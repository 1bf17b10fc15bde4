package com.ca.endevor.service;

import com.ca.endevor.service.beans.ConfigurationJsonBean;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The resources of the Endevor REST service (EndevorService/rest) that the plug-in calls. Every
 * request goes through an EndevorRestAsynchHandler, so that a progress monitor can cancel it.
 */
public class EndevorServiceRest {

	/** The client property holding the passticket that the server returned last. */
	public static final String PASSTICKET = "com.ca.endevor.rest.passticket"; //$NON-NLS-1$

	private EndevorServiceRest() {
	}

	public static Root root(Client client, URI baseUri) {
		return new Root(client, baseUri);
	}

	/**
	 * The root of the service. Methods taking a monitor return null when it cancels the request.
	 */
	public static class Root {

		private final Client client;
		private final WebTarget base;
		private final EndevorRestAsynchHandler handler;

		Root(Client client, URI baseUri) {
			this.client = client;
			this.base = client.target(baseUri);
			this.handler = new EndevorRestAsynchHandler(client);
		}

		/**
		 * GET / : the configurations of the server.
		 */
		public ConfigurationJsonBean[] listConfigurations(IProgressMonitor monitor) throws Exception {
			Response response = handler.requestGET(base.request(MediaType.APPLICATION_JSON), monitor);
			if (response == null) {
				if (monitor != null && monitor.isCanceled()) {
					return null;
				}
				throw new Exception(Messages.EndevorServiceRest_NoAnswer);
			}
			String body = response.readEntity(String.class);
			if (response.getStatus() != Response.Status.OK.getStatusCode()) {
				throw new Exception(response.getStatusInfo().getReasonPhrase() + " " + body); //$NON-NLS-1$
			}
			return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
					.readValue(body, ConfigurationJsonBean[].class);
		}

		/**
		 * GET /{config}/env : one row a stage, with the map.
		 */
		public ProcessedActionResponse listStages(String config, IProgressMonitor monitor) throws Exception {
			return action(send(() -> handler.requestGET(target(config, "env").request(MediaType.APPLICATION_JSON), monitor)), monitor); //$NON-NLS-1$
		}

		public ProcessedActionResponse listSubsystems(String config, String env, String stg, String sys, String sub,
				IProgressMonitor monitor) throws Exception {
			return action(send(() -> handler.requestGET(target(config, "env", env, "stgnum", stg, "sys", sys, "subsys", sub) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.request(MediaType.APPLICATION_JSON), monitor)), monitor);
		}

		public ProcessedActionResponse listTypes(String config, String env, String stg, String sys, String type,
				IProgressMonitor monitor) throws Exception {
			return action(send(() -> handler.requestGET(target(config, "env", env, "stgnum", stg, "sys", sys, "type", type) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.request(MediaType.APPLICATION_JSON), monitor)), monitor);
		}

		public ProcessedActionResponse listProcessorGroups(String config, String env, String stg, String sys,
				String type, IProgressMonitor monitor) throws Exception {
			return action(send(() -> handler.requestGET(target(config, "env", env, "stgnum", stg, "sys", sys, "type", type, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"procgrp", "*").request(MediaType.APPLICATION_JSON), monitor)), monitor); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Lists elements; with search, also those of the same name and type further up the map.
		 */
		public ProcessedActionResponse listElements(String config, String env, String stg, String sys, String sub,
				String type, String ele, boolean search, IProgressMonitor monitor) throws Exception {
			return action(send(() -> handler.requestGET(element(config, env, stg, sys, sub, type, ele)
					.queryParam("search", search ? "yes" : "no").request(MediaType.APPLICATION_JSON), monitor)), monitor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/**
		 * @return the answer whose entity is the element's source, with its Fingerprint header
		 */
		public Response retrieveElement(String config, String env, String stg, String sys, String sub, String type,
				String ele, IProgressMonitor monitor) {
			return send(() -> handler.requestGET(element(config, env, stg, sys, sub, type, ele)
					.request(MediaType.TEXT_PLAIN), monitor));
		}

		/**
		 * Adds or updates an element at the entry stage of the environment.
		 *
		 * @param query
		 *            ccid, comment, oSignout, procGroup, sync and generate, in pairs of name and value
		 * @param fingerprint
		 *            the Fingerprint of the source that the update replaces, or null for a new element
		 */
		public ProcessedActionResponse addElement(String config, String env, String stg, String sys, String sub,
				String type, String ele, String source, String fingerprint, IProgressMonitor monitor,
				String... query) throws Exception {
			WebTarget target = element(config, env, stg, sys, sub, type, ele);
			for (int i = 0; i + 1 < query.length; i += 2) {
				if (query[i + 1] != null) {
					target = target.queryParam(query[i], query[i + 1]);
				}
			}
			final WebTarget put = target;
			return action(send(() -> handler.requestPUT(put.request(MediaType.APPLICATION_JSON)
					.header("Fingerprint", fingerprint), Entity.text(source), monitor)), monitor); //$NON-NLS-1$
		}

		/**
		 * PUT /{config}/scl : runs the SCL statements.
		 */
		public ProcessedActionResponse submitSCL(String config, String scl, IProgressMonitor monitor) throws Exception {
			return action(send(() -> handler.requestPUT(target(config, "scl").request(MediaType.APPLICATION_JSON), //$NON-NLS-1$
					Entity.text(scl), monitor)), monitor);
		}

		private WebTarget element(String config, String env, String stg, String sys, String sub, String type,
				String ele) {
			return target(config, "env", env, "stgnum", stg, "sys", sys, "subsys", sub, "type", type, "ele", ele); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}

		private WebTarget target(String... segments) {
			WebTarget target = base;
			for (String segment : segments) {
				target = target.path(segment);
			}
			return target;
		}

		/**
		 * Sends a request; when the server refuses the passticket (it expired), signs in again.
		 */
		private Response send(Supplier<Response> request) {
			Response response = request.get();
			if (response != null && response.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()
					&& client.getConfiguration().getProperty(PASSTICKET) != null) {
				client.property(PASSTICKET, null);
				response = request.get();
			}
			return response;
		}

		/**
		 * Reads an ActionResponse and keeps the passticket it carries on the client.
		 */
		private ProcessedActionResponse action(Response response, IProgressMonitor monitor) throws Exception {
			if (response == null) {
				if (monitor != null && monitor.isCanceled()) {
					return null;
				}
				throw new Exception(Messages.EndevorServiceRest_NoAnswer);
			}
			String body = response.readEntity(String.class);
			ProcessedActionResponse result;
			try {
				result = new ProcessedActionResponse(body);
			} catch (Exception e) {
				result = new ProcessedActionResponse(response.getStatusInfo());
			}
			result.setRequestStatus(response.getStatusInfo());
			if (result.getPassTicket() != null) {
				client.property(PASSTICKET, result.getPassTicket());
			}
			return result;
		}
	}
}
