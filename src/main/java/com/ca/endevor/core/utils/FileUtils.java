package com.ca.endevor.core.utils;

import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * Helpers on local files.
 */
public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * @return the hash of the file's bytes
     */
    public static Integer getFileHashCode(File file) throws IOException
    {
        return Arrays.hashCode(Files.readAllBytes(file.toPath()));
    }

    /**
     * @param refresh
     *            true to refresh the workspace's view of the file first
     * @return the workspace file of a file in the project's folder
     */
    public static IFile getFileResource(File file, IProject project, boolean refresh) throws CoreException
    {
        IFile resource = project.getFile(file.getName());
        if (refresh) {
            resource.refreshLocal(IResource.DEPTH_ZERO, null);
        }
        return resource;
    }

    /**
     * Marks each line longer than the type's source length as a problem of the file: an error, or
     * a warning where only blanks make it longer.
     *
     * @param truncateLines
     *            the add option that says what becomes of such lines
     * @return the hash of the file's bytes
     */
    public static Integer checkFile(IFile file, int sourceLength, int truncateLines)
        throws CoreException, IOException
    {
        file.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
        byte[] bytes = Files.readAllBytes(file.getLocation().toFile().toPath());
        String[] lines = new String(bytes, StandardCharsets.UTF_8).split("\r?\n"); //$NON-NLS-1$
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() > sourceLength) {
                IMarker marker = file.createMarker(IMarker.PROBLEM);
                marker.setAttribute(IMarker.LINE_NUMBER, i + 1);
                marker.setAttribute(IMarker.SEVERITY, lines[i].substring(sourceLength).isBlank()
                    ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR);
                marker.setAttribute(IMarker.MESSAGE,
                    NLS.bind(UIPlugin.bind("FileUtils.LineTooLong"), sourceLength)); //$NON-NLS-1$
            }
        }
        return Arrays.hashCode(bytes);
    }
}
