/*
 * Sends a caller-built JAX-RS request with the given HTTP method and optional entity, and returns
 * the Response. When a progress monitor is passed, the call runs asynchronously and is polled
 * until its callback completes or the monitor is cancelled. On cancellation the future is
 * cancelled and null is returned. Without a monitor the call blocks on invoke. The public
 * requestGET/POST/PUT/DELETE overloads only fix the method name and forward to the private request
 * method. If the client passed to the constructor carries the passticket property, it is first
 * added as a bearer Authorization header.
 */
package com.ca.endevor.service;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Response;

import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Sends REST requests, asynchronously and cancellable when a progress monitor is given.
 */
public class EndevorRestAsynchHandler {

	/**
	 * Poll interval of the async wait loop, so a cancel is noticed within about half a second.
	 */
	private static final int ASYNCH_CHECK_DELAY = 500; // ms

	private Client client;

	public EndevorRestAsynchHandler() {
	}

	/**
	 * The client is optional; with the no-arg constructor it stays null and no Authorization
	 * header is added.
	 */
	public EndevorRestAsynchHandler(Client client) {
		this();
		this.client = client;
	}

	private Response request(final Invocation.Builder resourceBuilder, final String requestType, final Entity<?> requestEntity,
			final IProgressMonitor monitor) {
		
		// Set passticket in every request, if present
		if (client != null) {
			// Applied to every request when the client carries the property.
			Object passticket = client.getConfiguration().getProperty(EndevorServiceRest.PASSTICKET);
			if (passticket != null) {
				resourceBuilder.header("Authorization", "Bearer " + passticket);
			}
		}

		Response response = null;

		// Asynch
		if (monitor != null) {
			// Handler callback
			EndevorRestInvocationCallback callback = new EndevorRestInvocationCallback();

			Future<Response> future;
			if (requestEntity != null) {
				future = resourceBuilder.async().method(requestType, requestEntity, callback);
			} else {
				future = resourceBuilder.async().method(requestType, callback);
			}
			
			// Wait for callback completion
			while (!callback.isCompleted() && !monitor.isCanceled()) {
				// Wait
				try {
					Thread.sleep(ASYNCH_CHECK_DELAY);
				} catch (Exception e) {
					// Restores the interrupt flag and marks the monitor cancelled, so the loop
					// ends and the request is cancelled below instead of being waited on further.
					Thread.currentThread().interrupt();
					monitor.setCanceled(true);
				}
			}

			// Cancelled by user
			if (monitor.isCanceled()) {
				// Cancels the in-flight request, possibly interrupting it; callers passing a
				// monitor must therefore handle a null result.
				future.cancel(true);
				return null;
			}

			// Return response
			response = callback.getResponse();
		} else {
			// Synch call
			// No payload
			if (requestEntity == null) {
				// Blocks until the server replies; there is no cancellation on this path.
				response = resourceBuilder.build(requestType).invoke();
			} else {
				response = resourceBuilder.build(requestType, requestEntity).invoke();
			}
		}

		return response;
	}
	public final Response requestGET(final Invocation.Builder resourceBuilder, final IProgressMonitor monitor) {
		return request(resourceBuilder, "GET", null, monitor);
	}

	public final Response requestGET(final Invocation.Builder resourceBuilder, final Entity<?> requestEntity, final IProgressMonitor monitor) {
		return request(resourceBuilder, "GET", requestEntity, monitor);
	}

	public final Response requestPOST(final Invocation.Builder resourceBuilder, final IProgressMonitor monitor) {
		return request(resourceBuilder, "POST", null, monitor);
	}

	public final Response requestPOST(final Invocation.Builder resourceBuilder, Entity<?> requestEntity, final IProgressMonitor monitor) {
		return request(resourceBuilder, "POST", requestEntity, monitor);
	}

	public final Response requestPUT(final Invocation.Builder resourceBuilder, final IProgressMonitor monitor) {
		return request(resourceBuilder, "PUT", null, monitor);
	}

	public final Response requestPUT(final Invocation.Builder resourceBuilder, Entity<?> requestEntity, final IProgressMonitor monitor) {
		return request(resourceBuilder, "PUT", requestEntity, monitor);
	}

	public final Response requestDELETE(final Invocation.Builder resourceBuilder, final IProgressMonitor monitor) {
		return request(resourceBuilder, "DELETE", null, monitor);
	}

	public final Response requestDELETE(final Invocation.Builder resourceBuilder, final Entity<?> requestEntity, final IProgressMonitor monitor) {
		return request(resourceBuilder, "DELETE", requestEntity, monitor);
	}

}
