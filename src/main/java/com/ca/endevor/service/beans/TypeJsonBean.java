/*
 * Receives one type row from the server's JSON. Jackson matches private fields to properties by
 * exact name, ignores unknown properties and leaves absent ones null. Every value, stgNum and
 * srcLgt included, is held as a String, so a caller wanting a number must parse it.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A type of a system at a stage, as the server lists it.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeJsonBean {

	private String envName;
	private String stgNum;
	private String sysName;
	private String typeName;
	private String fileExt;
	private String srcLgt;
	private String typeSeqNum;
	private String defaultProcGrp;

	public String getEnvName() {
		return envName;
	}

	public String getStgNum() {
		return stgNum;
	}

	public String getSysName() {
		return sysName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public String getSrcLgt() {
		return srcLgt;
	}

	public String getTypeSeqNum() {
		return typeSeqNum;
	}

	public String getDefaultProcGrp() {
		return defaultProcGrp;
	}
}
