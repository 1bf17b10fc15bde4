package com.ca.endevor.service;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;

/**
 * The answer of the server to a request: its return and reason codes, messages, reports (name to
 * URL), data rows and passticket.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE,
		isGetterVisibility = Visibility.NONE)
public class ActionResponse {

	protected String returnCode;
	protected String reasonCode;
	protected List<String> messages;
	protected String passticket;
	protected Map<String, String> reports;
	protected List<Map<String, Object>> data;
	protected Integer tokenValidFor;

	public String getReturnCode() {
		return returnCode;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public List<String> getMessages() {
		return messages;
	}

	public String getPassticket() {
		return passticket;
	}

	public Map<String, String> getReports() {
		return reports;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public Integer getTokenValidFor() {
		return tokenValidFor;
	}

	/**
	 * @return true for a return code of 8 and up, or one that is not a number
	 */
	@JsonIgnore
	public boolean isError() {
		try {
			return Integer.parseInt(returnCode) >= 8;
		} catch (NumberFormatException e) {
			return true;
		}
	}
}
