/*
 * Fetches the server's configuration list in a background job through the given resource root and
 * keeps it for the caller to read with getConfigurations once the job ends. A failure comes back
 * as an error status whose text starts with the connection's service URL, and the job tells the
 * progress service not to prompt the user about it.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.beans.ConfigurationJsonBean;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Lists the configurations of a connection's server.
 */
public class ListConfigurationsJob extends Job
{
    private final EndevorServiceRest.Root root;
    private final Connection connection;
    private ConfigurationJsonBean[] configurations;

    public ListConfigurationsJob(String name, EndevorServiceRest.Root root, Connection connection)
    {
        super(name);
        this.root = root;
        this.connection = connection;
        // the caller shows the error itself
        setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, Boolean.TRUE);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        try {
            configurations = root.listConfigurations(monitor);
            // The list is kept even when the monitor was cancelled during the call, but the status
            // then says cancelled.
            return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
        }
        catch (Exception e) {
            // An exception without a message falls back to toString, which names at least the
            // exception class.
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            return new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID,
                connection.getServiceURL() + ": " + message, e); //$NON-NLS-1$
        }
    }

    public ConfigurationJsonBean[] getConfigurations()
    {
        // Null until a run has completed the call, and still null after a run that threw.
        return configurations;
    }
}
