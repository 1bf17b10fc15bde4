/*
 * Runs the user's element actions as Eclipse jobs and opens compares of elements. retrieve and
 * submit each build a Job, then schedule marks it a user job, attaches the element list and the
 * first element's project as job properties, and hands it to EndevorPluginJobManager. submit
 * builds the whole SCL text on the calling thread; the job sends it through the first element's
 * connection, opens the report on the display thread and refreshes each project once. The compare
 * methods build a CompareEditorInput whose editable left side is the element's local workspace
 * file and whose right side holds the server's source.
 */
package com.ca.endevor.commands;

import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.scl.DeleteSCL;
import com.ca.endevor.model.scl.GenerateSCL;
import com.ca.endevor.model.scl.ISCL;
import com.ca.endevor.model.scl.MoveSCL;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * The actions on elements: retrieve them, and run the SCL of a Generate, Move or Delete, as jobs
 * scheduled through EndevorPluginJobManager; compare them in Eclipse's compare editor.
 */
public final class EndevorCommands
{
    private EndevorCommands()
    {
    }

    /**
     * The list must not be empty, since get(0) would throw; the first element's project stands for
     * all of them.
     */
    private static Job schedule(Job job, List<Element> elements)
    {
        job.setUser(true);
        job.setProperty(EndevorPluginJobManager.ELEMENTS, elements);
        job.setProperty(EndevorPluginJobManager.NODE, elements.get(0).getProject());
        EndevorPluginJobManager.getInstance().schedule(job);
        return job;
    }

    /**
     * Retrieves the elements into the Eclipse projects named after their projects.
     */
    public static Job retrieve(final List<Element> elements)
    {
        // Elements are retrieved in list order; the first cancel or error ends the job, and the
        // elements before it stay retrieved.
        return schedule(new Job(Messages.EndevorCommands_Retrieve) {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                for (Element element : elements) {
                    try {
                        // retrieve gives null when the server call gives no response, which the
                        // job reports as cancelled.
                        if (TempFileManager.getInstance().retrieve(element, monitor) == null) {
                            return Status.CANCEL_STATUS;
                        }
                    }
                    catch (Exception e) {
                        // The error status names the failing element and carries the exception for
                        // the log.
                        return new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, NLS.bind(
                            Messages.EndevorCommands_RetrieveError, element.getFullName(), e.getMessage()), e);
                    }
                }
                return Status.OK_STATUS;
            }
        }, elements);
    }

    /**
     * @return the SCL statement of the action that the options are of
     */
    public static ISCL getSCL(Element element, ActionOption options)
    {
        // Options that are neither Generate nor Move options are taken as DeleteActionOptions.
        if (options instanceof GenerateActionOptions) {
            return new GenerateSCL(element, (GenerateActionOptions)options, true);
        }
        if (options instanceof MoveActionOptions) {
            return new MoveSCL(element, (MoveActionOptions)options, true);
        }
        return new DeleteSCL(element, (DeleteActionOptions)options, true);
    }

    /**
     * Sends the SCL of the action on the elements (of one connection) to the server, opens its
     * report in an editor and lists the elements' projects again. A failed action ends with an
     * error status holding the server's messages.
     */
    public static Job submit(final List<Element> elements, ActionOption options)
    {
        // The statements are joined in list order into one request, and they are built before
        // scheduling, so a failure in getSCL reaches the caller rather than the job's status.
        final StringBuilder scl = new StringBuilder();
        for (Element element : elements) {
            scl.append(getSCL(element, options).generateSCLStatement());
        }
        return schedule(new Job(Messages.EndevorCommands_Submit) {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                try {
                    // Every element is sent through the first element's connection, so the list
                    // must hold elements of one connection.
                    Connection conn = elements.get(0).getProject().getConnectionObject();
                    ProcessedActionResponse response = conn.getRoot().submitSCL(conn.getConfiguration(),
                        scl.toString(), monitor);
                    // No response means the monitor cancelled the request.
                    if (response == null) {
                        return Status.CANCEL_STATUS;
                    }
                    // The report goes to a new temporary file named endevor*.txt, and the SCL text
                    // is passed along with its path.
                    final File report = response.getConcatenatedReport(
                        File.createTempFile("endevor", ".txt").getPath(), scl.toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    // Editors must be opened on the UI thread; asyncExec queues that, and the job
                    // goes on without waiting.
                    Display.getDefault().asyncExec(() -> openReport(report));
                    // The set refreshes each project once, in the order first met; three elements
                    // of two projects cause two refreshes.
                    Set<Project> projects = new LinkedHashSet<Project>();
                    elements.forEach(e -> projects.add(e.getProject()));
                    projects.forEach(Project::refreshElementsInViews);
                    // A failed action still has its report opened and its projects refreshed
                    // before the error status is returned.
                    if (response.isError()) {
                        return new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, response.getMessagesAsText());
                    }
                    return Status.OK_STATUS;
                }
                catch (Exception e) {
                    return new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, e.getMessage(), e);
                }
            }
        }, elements);
    }

    /**
     * Opens a compare of each element's local file with the element on the server, where the local
     * side can be merged and saved.
     *
     * @param inDialog
     *            true to open a dialog, false an editor
     * @param mergeType
     *            the merge type chosen in MergeChoicesDialog
     */
    public static void compareElementLocal(List<EndevorModelEntity> elements, boolean inDialog, int mergeType,
        IWorkbenchPart part)
    {
        // Each element is compared with itself: the left side is its local file and the right side
        // is its source at its own location on the server.
        for (EndevorModelEntity entity : elements) {
            compare((Element)entity, (Element)entity, inDialog);
        }
    }

    /**
     * Opens a compare of each element (its local file where there is one) with the element up the
     * map that it is out of sync with.
     */
    public static void compareElementOutOfSync(List<EndevorModelEntity> elements, boolean inDialog,
        int mergeType, IWorkbenchPart part)
    {
        for (EndevorModelEntity entity : elements) {
            Element element = (Element)entity;
            // Elements with no out-of-sync element are skipped without a message.
            if (element.getOutOfSyncElement() != null) {
                compare(element, element.getOutOfSyncElement(), inDialog);
            }
        }
    }

    private static void compare(final Element local, final Element remote, boolean inDialog)
    {
        CompareConfiguration configuration = new CompareConfiguration();
        // Only the left side can be edited, so saved merges go to the local workspace file.
        configuration.setLeftEditable(true);
        configuration.setLeftLabel(NLS.bind(Messages.EndevorCommands_Local, local.getFullName()));
        // The right label shows where the remote element stands; environment DEV, stage 1 and
        // level 0102 give "DEV/1 0102".
        configuration.setRightLabel(NLS.bind(Messages.EndevorCommands_Remote, remote.getFullName(),
            remote.getEnvironment().getName() + "/" + remote.getStage().getName() + " " + remote.getVvll())); //$NON-NLS-1$ //$NON-NLS-2$
        CompareEditorInput input = new CompareEditorInput(configuration) {
            private IFile file;
            private ResourceNode left;

            @Override
            protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException
            {
                setTitle(Messages.EndevorCommands_Compare);
                try {
                    // Uses the same NAME.ext naming as TempFileManager.retrieve, so a file that
                    // was already retrieved is reused.
                    file = TempFileManager.getEclipseProject(local.getProject(), monitor)
                        .getFile(local.getName() + "." + local.getType().getExtension()); //$NON-NLS-1$
                    // The file is created from the local element's server source only when it is
                    // missing, so existing local edits are kept.
                    if (!file.exists()) {
                        file.create(source(local, monitor).getContents(), true, monitor);
                    }
                    left = new ResourceNode(file);
                    return new DiffNode(left, source(remote, monitor));
                }
                catch (Exception e) {
                    // Wrapping the failure lets the compare framework report it rather than open
                    // an empty compare.
                    throw new InvocationTargetException(e);
                }
            }

            @Override
            public void saveChanges(IProgressMonitor monitor) throws CoreException
            {
                // The superclass call flushes the viewers' edits into the left node first; reading
                // its content before that would write the old text.
                super.saveChanges(monitor);
                // KEEP_HISTORY keeps the file's previous contents in the local history.
                file.setContents(new ByteArrayInputStream(left.getContent()), IResource.KEEP_HISTORY, monitor);
                // Clears the dirty state so the compare does not ask to save the same changes
                // again.
                setDirty(false);
            }
        };
        if (inDialog) {
            CompareUI.openCompareDialog(input);
        }
        else {
            CompareUI.openCompareEditor(input);
        }
    }

    /**
     * @return the element's source on the server, as a side of a compare
     */
    private static Source source(Element element, IProgressMonitor monitor) throws Exception
    {
        // The source is encoded as UTF-8 bytes, the same encoding TempFileManager uses when it
        // writes retrieved files.
        return new Source(element.getName() + "." + element.getType().getExtension(), //$NON-NLS-1$
            TempFileManager.getInstance().getSource(element, monitor).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A text of a compare.
     */
    private static final class Source implements ITypedElement, IStreamContentAccessor
    {
        private final String name;
        private final byte[] bytes;

        Source(String name, byte[] bytes)
        {
            this.name = name;
            this.bytes = bytes;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public Image getImage()
        {
            return null;
        }

        @Override
        public String getType()
        {
            // Text type makes the compare use its text viewer.
            return ITypedElement.TEXT_TYPE;
        }

        @Override
        public InputStream getContents()
        {
            // A new stream on each call lets the compare read the contents more than once.
            return new ByteArrayInputStream(bytes);
        }
    }

    private static void openReport(File report)
    {
        try {
            // The report lies outside the workspace, so it is opened as a local file store in the
            // active page.
            IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                EFS.getLocalFileSystem().fromLocalFile(report));
        }
        catch (Exception e) {
            // Failures are logged here, because this runs in an asyncExec on the UI thread where
            // no caller would handle them.
            UIPlugin.logError(e);
        }
    }
}
