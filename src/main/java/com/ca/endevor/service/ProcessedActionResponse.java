package com.ca.endevor.service;

import com.ca.endevor.core.utils.IOUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.core.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Helper class to process an {@code ActionResponse} obtained from the service request.
 *
 */
public class ProcessedActionResponse extends ActionResponse {

	private String urlC1MSGS1 = "";
	private String urlC1MSGSA = "";
	private String urlAPIMSGS = "";

	private File fileC1MSGS1 = null;
	private File fileC1MSGSA = null;
	private File fileAPIMSGS = null;
	
	// Status of the request
	private Response.StatusType requestStatus;

	// Value of the Fingerprint response header
	private String fingerprint;

	private File concatenatedReport = null;
	
	private ScrapedReport scrapedReport = null;
	
	public ProcessedActionResponse() {
		super();
		// Default construction means success, with both codes zero.
		returnCode = "0000";
		reasonCode = "0000";
	}
	
	public ProcessedActionResponse(Response.StatusType status) {
		super();
		requestStatus = status;
		// Used when only an HTTP status is available. The return code is set to -1, which
		// getIntReturnCode reports as -1.
		returnCode = "-1";
	}

	public ProcessedActionResponse(ActionResponse ar) throws Exception {
		super();
		setResponseAttributes(ar);
	}

	public ProcessedActionResponse(Response restResponse) throws Exception {
		this();
		
		// Report links come from Link headers and are stored as reports[rel name] = url.
		List<Object> headerLinks = restResponse.getHeaders().get("Link");
		List<Object> headerFingerprint = restResponse.getHeaders().get("Fingerprint");
		
		// Set links
		if (headerLinks != null) {
			// The whole header value must match and both groups are greedy, so each value must
			// hold one link. For example, <u>; rel="C1MSGS1" stores key C1MSGS1 with URL u.
			Pattern pattern = Pattern.compile("<(.*)>; rel=\"(.*)\""); //NOSONAR

			reports = new HashMap<String, String>();
			
			for (Object link : headerLinks) {
				String reportLink = (String)link;
				Matcher matcher = pattern.matcher(reportLink);
				if (matcher.matches()) {
					reports.put(matcher.group(2), matcher.group(1));
				}
			}

			// Only records the report URLs. Nothing is downloaded until a file getter is called.
			processReports(false);
		}
		// Set fingerprint header
		if (headerFingerprint != null && !headerFingerprint.isEmpty()) {
			// Only the first Fingerprint header value is kept.
			fingerprint = (String) headerFingerprint.get(0);	
		}
	}

	/**
	 * @param json ActionResponse entity.
	 * @throws Exception Reading file to a string caused an error.
	 */
	public ProcessedActionResponse (String json) throws Exception {
		// Create json mapper
		ObjectMapper om = new ObjectMapper();
		// Lets a single JSON value fill a list field, and ignores fields that ActionResponse does
		// not declare.
		om.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		ActionResponse response = om.readValue(json, ActionResponse.class);
		if (response != null) {
			setResponseAttributes(response);
		}
	}

	private void setResponseAttributes(ActionResponse ar) throws Exception {
		returnCode = ar.getReturnCode();
		reasonCode = ar.getReasonCode();
		messages = ar.getMessages();
		passticket = ar.getPassticket();
		reports = ar.getReports();
		data = ar.getData();
		// Reports are downloaded at once only for an error response. Otherwise they are fetched on
		// first use.
		processReports(ar.isError());
		tokenValidFor = ar.getTokenValidFor();
	}

	private void processReports(boolean download) throws Exception {
		if ((reports != null) && (!reports.isEmpty())) {
			if (reports.containsKey("C1MSGS1")) {
				urlC1MSGS1 = reports.get("C1MSGS1");
				if (download) {
					getFileC1MSGS1();
				}
			}
			if (reports.containsKey("C1MSGSA")) {
				urlC1MSGSA = reports.get("C1MSGSA");
				if (download) {
					getFileC1MSGSA();
				}
			}
			if (reports.containsKey("APIMSGS")) {
				urlAPIMSGS = reports.get("APIMSGS");
				if (download) {
					getFileAPIMSGS();
				}
			}
		}
	}

	/**
	 * Utility method that returns the return code as integer.
	 * @return The return code as integer.
	 */
	public final int getIntReturnCode() {
		// Throws NumberFormatException when the code is not numeric. For example, "0004" parses to
		// 4.
		return Integer.parseInt(returnCode);
	}

	/**
	 * Utility method that returns the reason code as integer.
	 * @return The reason code as integer.
	 */
	public final int getIntReasonCode() {
		return Integer.parseInt(reasonCode);
	}

	/**
	 * Checks if any messages were returned in the response.
	 * @return True if any messages, else false.
	 */
	public final boolean anyMessages() {
		if ((getMessages() != null) && (!getMessages().isEmpty())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the messages as text, one message per line.
	 * @return The messages as text, or an empty string if there are none.
	 */
	public final String getMessagesAsText() {
		String messagesText = "";
		// Only the first message is checked for emptiness. If it is empty, the result is "" even
		// when later messages have text.
		if ((getMessages() != null) && (!getMessages().isEmpty()) && (!getMessages().get(0).isEmpty())) {
			for (String message : getMessages()) {
				messagesText += message + "\n";
			}
			return messagesText;
		}
		return "";
	}

	/**
	 * Utility method that returns the passticket value.
	 * @return The passticket attribute.
	 */
	public final String getPassTicket() {
		return passticket;
	}

	/**
	 * Transform the json response to typed data iterable.
	 * @param elementType Object type of typed Iterable.
	 * @return Iterable with entities of typed objects
	 */
	public final <T> ArrayList<T> getProcessedData(Class<T> elementType) {
		// Create json mapper
		ObjectMapper om = new ObjectMapper();
		om.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		List<Map<String, Object>> myData = getData();
		if (myData != null) {
			// Each map is converted to elementType on its own. With no data the result is an empty
			// list, never null.
			ArrayList<T> dataList = new ArrayList<T>(myData.size());
			for (Map<String, Object> mp: myData) {
				dataList.add(om.convertValue(mp, elementType));
			}
			return dataList;
		} 
		return new ArrayList<T>();
	}

	public final File readReport(String url) throws Exception {
		URL reportURL = new URL(url);
		// The last path segment names the temp file. For example, a path ending in "/C1MSGS1"
		// gives the prefix toString() + "C1MSGS1".
		String[] urlSegments = reportURL.getPath().split("/");
		String reportName = urlSegments[urlSegments.length - 1];

		// An empty suffix means no ".tmp" extension is added.
		File reportFile = File.createTempFile(toString() + reportName, "");
		reportFile.deleteOnExit();
		FileUtils.copyURLToFile(reportURL, reportFile); //NOSONAR

		return reportFile;
	}

	/**
	 * Utility method that returns the C1MSGS1 report URL contained in response.
	 * @return URL of C1MSGS1 report.
	 */
	public final String getUrlC1MSGS1() {
		return urlC1MSGS1;
	}

	/**
	 * Utility method that returns the C1MSGSA report URL contained in response.
	 * @return URL of C1MSGSA report.
	 */
	public final String getUrlC1MSGSA() {
		return urlC1MSGSA;
	}

	/**
	 * Utility method that returns the APIMSGS report URL contained in response.
	 * @return URL of APIMSGS report.
	 */
	public final String getUrlAPIMSGS() {
		return urlAPIMSGS;
	}

	/**
	 * Utility method that returns the C1MSGS1 as File.
	 * @return C1MSGS1 as File.
	 */
	public final File getFileC1MSGS1() throws Exception {
		// Downloads once, and later calls return the same temp file. A report absent from the
		// response leaves the URL "", and new URL("") throws MalformedURLException.
		if (fileC1MSGS1 == null) {
			fileC1MSGS1 = readReport(getUrlC1MSGS1());
		}
		return fileC1MSGS1;
	}

	/**
	 * Utility method that returns the C1MSGSA File.
	 * @return C1MSGSA as File.
	 */
	public final File getFileC1MSGSA() throws Exception {
		if (fileC1MSGSA == null) {
			fileC1MSGSA = readReport(getUrlC1MSGSA());
		}
		return fileC1MSGSA;
	}

	/**
	 * Utility method that returns the APIMSGS report File.
	 * @return APIMSGS File.
	 */
	public final File getFileAPIMSGS() throws Exception {
		if (fileAPIMSGS == null) {
			fileAPIMSGS = readReport(getUrlAPIMSGS());
		}
		return fileAPIMSGS;
	}
	
	
	/**
	 * Scrape report contents and get relevant info
	 * 
	 */
	public final ScrapedReport scrapeReport() throws Exception {
		// Cached after the first successful scrape. Needs the APIMSGS report to be present.
		if(scrapedReport != null) {
			return scrapedReport;
		}else {
			String apimsg = IOUtils.readFileToString(getFileAPIMSGS());
			if(apimsg != null) {
				scrapedReport = new ScrapedReport(apimsg);
				return scrapedReport;				
			}
			return null;
		}
	}

	/**
	 * Downloads the reports of the response and concatenates them into a single file at the given path.
	 * 
	 * @return concatenated reports as File.
	 */
	public final File getConcatenatedReport(String reportPath, String command) throws Exception {
		// Downloads every report present in the response. Absent ones stay null and are skipped
		// below.
		processReports(true);
		// Reports are written in this order: APIMSGS, C1MSGS1, C1MSGSA.
		File[] files = new File[] { fileAPIMSGS, fileC1MSGS1, fileC1MSGSA };

		String timestamp = new Timestamp(new Date().getTime()).toString();

		System.out.println(timestamp);
		System.out.println(getMessagesAsText());

		StringBuffer sb = new StringBuffer();
		sb.append(command);
		sb.append("\n");

		concatenatedReport = new File(reportPath);
		byte[] buffer = new byte[8192];
		int count;
		// Overwrites any existing file at reportPath.
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(concatenatedReport))) { //NOSONAR
			out.write(sb.toString().getBytes());
			for (File file : files) {
				if (file == null) {
					continue;
				}
		      try (InputStream in = new FileInputStream(file)) {
		        while ((count = in.read(buffer)) >= 0) {
		          out.write(buffer, 0, count);
		        }
		      }
			}
			out.flush();
		}
		return concatenatedReport;
	}


	/**
	 * @return the requestStatus
	 */
	public Response.StatusType getRequestStatus() {
		return requestStatus;
	}


	/**
	 * @param requestStatus the requestStatus to set
	 */
	public void setRequestStatus(Response.StatusType requestStatus) {
		this.requestStatus = requestStatus;
	}


	/**
	 * @return the fingerprint
	 */
	public String getFingerprint() {
		return fingerprint;
	}

}
