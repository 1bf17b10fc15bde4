/*
 * Scans an API message report line by line for message IDs. It records whether a synchronize was
 * requested, whether the sync feature is enabled, and the element VVLL reported as created or not
 * updated. Parsing runs once, from the constructor that takes the report text; the no-arg
 * constructor keeps the defaults of an empty VVLL and both flags false.
 */
package com.ca.endevor.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to extract details from the apimsg file.
 *
 */
public class ScrapedReport {

	private String vvll = ""; 

	private boolean isSynchronize = false;
	
	private boolean syncFeatureEnabled = false;

	public ScrapedReport() {
		super();
	}


	public ScrapedReport(String report) throws Exception {
		this();
		scrapeReport(report);
	}


	private void scrapeReport(String report) {

		try (BufferedReader reader = new BufferedReader(new StringReader(report))) {
			String line;

			// Later lines overwrite earlier matches, so the last matching VVLL line wins.
			while ((line = reader.readLine()) != null) {
				
				Pattern p = Pattern.compile("SMGR117C[ ]+ELEMENT WILL BE SYNCHRONIZED WITH NEXT ELEMENT UP THE MAP(.*)");
				Matcher m = p.matcher(line);
				if (m.find( )) {
					isSynchronize = true;
					syncFeatureEnabled = true;
					continue; // Skip the remaining patterns for this line
				}

				p = Pattern.compile("C1G0413C[ ]+SYNC IN PLACE OPTIONAL FEATURE NOT ENABLED,[ ]+SYNC PARAMETER IGNORED(.*)");
				m = p.matcher(line);
				if (m.find( )) {
					isSynchronize = true;
					syncFeatureEnabled = false;
					continue; // Skip the remaining patterns for this line
				}

				// Group 2 is the digit run after VVLL, e.g. "SMGR121I ELEMENT VVLL 0102 CREATED AT
				// LOCATION X" sets vvll to "0102".
				p = Pattern.compile("SMGR(121|130)I[ ]+ELEMENT VVLL ([0-9]*) CREATED AT LOCATION(.*)");
				m = p.matcher(line);
				if (m.find( )) {
					vvll = m.group(2);
					continue; // Skip the remaining patterns for this line
				}

				p = Pattern.compile("SMGR12(9|5)I[ ]+ELEMENT VVLL ([0-9]*) NOT UPDATED(.*)");
				m = p.matcher(line);
				if (m.find( )) {
					vvll = m.group(2);
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getVvll() {
		return vvll;
	}

	public boolean isSynchronize() {
		return isSynchronize;
	}
	
	public boolean isSyncFeatureEnabled() {
		return syncFeatureEnabled;
	}

}
