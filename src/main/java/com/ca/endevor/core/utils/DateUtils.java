package com.ca.endevor.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtils
{
    private DateUtils()
    {
    }

    /**
     * @param compact
     *            true for digits only (yyyyMMddHHmmssSSS), e.g. to make a name unique
     * @return the current time as text
     */
    public static String getTimestamp(boolean compact)
    {
        return new SimpleDateFormat(compact ? "yyyyMMddHHmmssSSS" : "yyyy-MM-dd HH:mm:ss") //$NON-NLS-1$ //$NON-NLS-2$
            .format(new Date());
    }
}
