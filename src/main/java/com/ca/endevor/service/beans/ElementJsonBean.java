/*
 * Receives one element row from the server's JSON. Jackson fills each private field whose name
 * matches a property and drops properties that have no field, so a property absent from the JSON
 * leaves its field null. The getters only return the fields, all of them Strings.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An element as the server lists it.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ElementJsonBean {

	/**
	 * Field names must match the JSON property names exactly, so renaming a field stops Jackson
	 * from filling it.
	 */
	private String fullElmName;
	private String elmVVLL;
	private String elmLastLLDate;
	private String baseVVLL;
	private String elmBaseDate;
	private String fileExt;
	private String envName;
	private String sysName;
	private String sbsName;
	/**
	 * Held as text even where the JSON gives a number, which Jackson turns into a String; callers
	 * must parse it to compare or sort numerically.
	 */
	private String stgNum;
	private String typeName;
	private String endevorRC;
	private String generateDate;
	private String backedOutO;
	private String pkgId;
	private String nosource;
	private String cmpntVVLL;
	private String signoutId;
	private String lastActCcid;
	private String procName;
	private String procGrpName;

	public String getFullElmName() {
		return fullElmName;
	}

	public String getElmVVLL() {
		return elmVVLL;
	}

	public String getElmLastLLDate() {
		return elmLastLLDate;
	}

	public String getBaseVVLL() {
		return baseVVLL;
	}

	public String getElmBaseDate() {
		return elmBaseDate;
	}

	public String getFileExt() {
		return fileExt;
	}

	public String getEnvName() {
		return envName;
	}

	public String getSysName() {
		return sysName;
	}

	public String getSbsName() {
		return sbsName;
	}

	public String getStgNum() {
		return stgNum;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getEndevorRC() {
		return endevorRC;
	}

	public String getGenerateDate() {
		return generateDate;
	}

	public String getBackedOutO() {
		return backedOutO;
	}

	public String getPkgId() {
		return pkgId;
	}

	public String getNosource() {
		return nosource;
	}

	public String getCmpntVVLL() {
		return cmpntVVLL;
	}

	public String getSignoutId() {
		return signoutId;
	}

	public String getLastActCcid() {
		return lastActCcid;
	}

	public String getProcName() {
		return procName;
	}

	public String getProcGrpName() {
		return procGrpName;
	}
}
