/*
 * Jackson sets the name directly on the private field, since fields of any visibility are
 * detected, and skips every other property.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A configuration of the server.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigurationJsonBean {

	private String name;

	public String getName() {
		return name;
	}
}
