package com.ca.endevor.service;

import jakarta.ws.rs.client.InvocationCallback;
import jakarta.ws.rs.core.Response;

/**
 * Keeps the answer of an asynchronous request for the thread that waits for it.
 */
public class EndevorRestInvocationCallback implements InvocationCallback<Response> {

	private volatile boolean completed;
	private volatile Response response;

	@Override
	public void completed(Response response) {
		this.response = response;
		completed = true;
	}

	@Override
	public void failed(Throwable throwable) {
		completed = true;
	}

	public boolean isCompleted() {
		return completed;
	}

	/**
	 * @return the answer, or null when the request failed
	 */
	public Response getResponse() {
		return response;
	}
}
