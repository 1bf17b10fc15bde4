package com.ca.endevor.core.utils;

import com.ca.endevor.model.entities.Element;

import java.util.List;

/**
 * Helpers on elements, types and processor groups.
 */
public final class EndevorUtils
{
    private EndevorUtils()
    {
    }

    /**
     * Returns the index of the first element of the list that is the given element.
     *
     * @param sameLocation
     *            true to match name, type and location, false to match name and type only
     * @return the index, or -1 when the list holds no such element
     */
    public static int getIndexOfElementInList(Element element, List<Element> list,
        boolean sameLocation)
    {
        for (int i = 0; i < list.size(); i++) {
            Element candidate = list.get(i);
            if (sameLocation ? candidate.isSameEndevorEntity(element)
                : candidate.hasSameFullName(element)) {
                return i;
            }
        }
        return -1;
    }
}
