/*
 * Reads a whole file into one string, decoding it as UTF-8 through Apache Commons IO.
 */
package com.ca.endevor.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File reading helpers.
 */
public final class IOUtils
{
    private IOUtils()
    {
    }

    public static String readFileToString(File file) throws IOException
    {
        return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }
}
