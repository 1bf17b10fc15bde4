package com.ca.endevor.jobs;

import com.ca.endevor.model.IProcessIndicationElement;
import com.ca.endevor.model.entities.BaseElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Schedules the plug-in's jobs and tells its listeners, on the UI thread, when one starts
 * ("processing", with the tree node it works on) and when it ends ("refresh").
 */
public final class EndevorPluginJobManager
{
    /** The job property holding the tree node that a job works on. */
    public static final QualifiedName NODE = new QualifiedName("com.ca.endevor", "node"); //$NON-NLS-1$ //$NON-NLS-2$

    /** The job property holding the list of elements that a job acts on. */
    public static final QualifiedName ELEMENTS = new QualifiedName("com.ca.endevor", "elements"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final EndevorPluginJobManager INSTANCE = new EndevorPluginJobManager();

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final List<Job> jobs = new CopyOnWriteArrayList<Job>();

    private EndevorPluginJobManager()
    {
    }

    public static EndevorPluginJobManager getInstance()
    {
        return INSTANCE;
    }

    public void schedule(Job job)
    {
        jobs.add(job);
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event)
            {
                jobs.remove(event.getJob());
                setProcessing(event.getJob(), false);
                fire("refresh", event.getJob().getProperty(NODE)); //$NON-NLS-1$
            }
        });
        setProcessing(job, true);
        fire("processing", job.getProperty(NODE)); //$NON-NLS-1$
        job.schedule();
    }

    private static void setProcessing(Job job, boolean processing)
    {
        if (job.getProperty(NODE) instanceof IProcessIndicationElement) {
            ((IProcessIndicationElement)job.getProperty(NODE)).setProcessing(processing);
        }
    }

    private void fire(final String property, final Object node)
    {
        if (node != null) {
            Display.getDefault().asyncExec(() -> support.firePropertyChange(property, null, node));
        }
    }

    /**
     * Waits until no job of the family runs, or the monitor is cancelled.
     */
    public void waitForJob(String family, IProgressMonitor monitor)
    {
        try {
            Job.getJobManager().join(family, monitor);
        }
        catch (InterruptedException | org.eclipse.core.runtime.OperationCanceledException e) {
            // the caller checks the monitor
        }
    }

    /**
     * @return a scheduled job that acts on the element, or null
     */
    public Job findElementJob(BaseElement element)
    {
        for (Job job : jobs) {
            Object elements = job.getProperty(ELEMENTS);
            if (elements instanceof List) {
                for (Object acted : (List<?>)elements) {
                    if (acted == element || acted instanceof BaseElement
                        && ((BaseElement)acted).isSameEndevorEntity(element)) {
                        return job;
                    }
                }
            }
        }
        return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(listener);
    }
}
