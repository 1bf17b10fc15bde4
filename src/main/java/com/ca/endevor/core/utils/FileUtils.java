package com.ca.endevor.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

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
}
