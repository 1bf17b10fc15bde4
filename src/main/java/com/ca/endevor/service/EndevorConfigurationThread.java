package com.ca.endevor.service;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ListConfigurationsJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.service.beans.ConfigurationJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.client.Client;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.client.JerseyClientBuilder;

/**
 * Thread that lists the Endevor configurations of a connection through a scheduled job.
 * The caller reads the result with getConfigurations, isFailure and getErrMsg.
 */
public class EndevorConfigurationThread extends Thread {

	private ConfigurationJsonBean[] configurations;

	private static final Logger LOGGER = LogManager.getLogger(EndevorConfigurationThread.class);
	
	private Connection repo;
	private boolean failure;
	
	public boolean isFailure() {
		return failure;
	}

	public String getErrMsg() {
		return errMsg;
	}

	private String errMsg = null;

	public void setConfigurations(ConfigurationJsonBean[] configurations) {
		this.configurations = configurations;
	}

	public ConfigurationJsonBean[] getConfigurations() {
		return configurations;
	}

	/**
	 * Sets the connection to query.
	 */
	public void setRepo(Connection repo) {
		this.repo = repo;
	}

	/**
	 * Runs the configuration query.
	 */
	@Override
	public final void run() {
		
		// Any exception, including a malformed service URL, is logged here and not rethrown. The
		// results then keep whatever values they held before the call.
		LOGGER.debug("starting SubmitSCLThread");
		try {
			LOGGER.debug(">Call requestDatahandler");
			
			getEndevorConfigurations();
			
		}
		catch(Exception e) {
			UIPlugin.logError(e);
		}
	}
	
	/**
	 * Lists the configurations of the connection and waits for the job to finish.
	 */
	public void getEndevorConfigurations() throws URISyntaxException {
			
		UIPlugin.logInfo("Get the Endevor Inventory configuration information ... ");
		
		Client client = JerseyClientBuilder.createClient();
		client.property("jersey.config.client.suppressHttpComplianceValidation", true);
		EndevorServiceRest.Root rootClient = EndevorServiceRest.root(client, 
				new URI(repo.getServiceURL() + "/EndevorService/rest"));
		// Results are reset before each query, so a rerun on the same object does not report the
		// previous outcome.
		configurations = null;
		
		errMsg = "";
		failure = false;
		//Submit job
		String jobName = "Endevor: List Configurations in " + repo.getConnectionName();
		ListConfigurationsJob listConfigurationsJob = new ListConfigurationsJob(jobName, rootClient, repo);
		// Runs as a system job, not a user job.
		listConfigurationsJob.setUser(false);
		EndevorPluginJobManager.getInstance().schedule(listConfigurationsJob);
		try {
			// Blocks this thread until the job finishes, so the results below are read only after
			// the job has produced them.
			listConfigurationsJob.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		// On failure the job's configurations are still read below, so callers should check
		// isFailure before using them.
		if (!listConfigurationsJob.getResult().isOK()) {
			failure = true;
			errMsg = listConfigurationsJob.getResult().getMessage();
		}

		//get results
		configurations = listConfigurationsJob.getConfigurations();
		client.close();
	}

	/**
	 * 
	 * @param line
	 */
	public void processData(final Vector<String> line) {
		// do nothing
	}
	
	/**
	 * 
	 * @param str
	 */
	public void setMessage(final String str) {
		// do nothing
	}

	/**
	 * 
	 * @param messages
	 * @param details
	 * @param noScroll
	 */
	public void setTableData(Vector<String> messages, Vector<String> details, boolean noScroll) {
		// do nothing
	}

	/**
	 * 
	 * @param xmlFileName
	 */
	public void setXMLStream(final String xmlFileName) {
		// do nothing
	}

	public void threadComplete() {
		// do nothing
	}

}
