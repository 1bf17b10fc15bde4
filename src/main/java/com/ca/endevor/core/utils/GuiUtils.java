package com.ca.endevor.core.utils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

/**
 * User interface helpers.
 */
public final class GuiUtils
{
    /** The height in points of the dialog font that sizes are given for (Windows' 9 pt). */
    private static final int REFERENCE_FONT_HEIGHT = 9;

    private GuiUtils()
    {
    }

    /**
     * @return the size scaled by the dialog font's height against Windows' standard font
     */
    public static Point getSizeRelativeToWindowsFont(Point size)
    {
        FontData[] font = JFaceResources.getDialogFont().getFontData();
        int height = Math.max(font[0].getHeight(), REFERENCE_FONT_HEIGHT);
        return new Point(size.x * height / REFERENCE_FONT_HEIGHT, size.y * height / REFERENCE_FONT_HEIGHT);
    }
}
