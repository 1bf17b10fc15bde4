package com.ca.endevor.core.utils;

import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Type;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers on elements, types and processor groups.
 */
public final class EndevorUtils
{
    /** What marks the type's default processor group in a list of processor groups. */
    public static final String DEFAULT_PROCESSOR_GROUP_SUFFIX = " (default)"; //$NON-NLS-1$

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

    /**
     * @return the elements in the processing sequence of their types (copybooks before programs),
     *         those of an unknown type last
     */
    public static List<BaseElement> orderByTypeSequence(List<EndevorModelEntity> entities)
    {
        List<BaseElement> elements = new ArrayList<BaseElement>();
        for (EndevorModelEntity entity : entities) {
            elements.add((BaseElement)entity);
        }
        elements.sort(Comparator.comparingInt(EndevorUtils::getTypeSequence));
        return elements;
    }

    private static int getTypeSequence(BaseElement element)
    {
        Type type = element.getType();
        try {
            return Integer.parseInt(type.getBean().getTypeSeqNum());
        }
        catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Adds the names of the type's processor groups to the list.
     *
     * @param markDefault
     *            true to mark the type's default one
     */
    public static void fillListWithProcGrpNames(Type type, List<String> names, boolean markDefault)
    {
        for (String group : type.getProcessorGroups(false)) {
            names.add(markDefault && group.equals(type.getDefaultProcessorGroup())
                ? group + DEFAULT_PROCESSOR_GROUP_SUFFIX : group);
        }
    }

    /**
     * @return the processor group name without the mark of the default one
     */
    public static String normalizeDefaultProcessorGroupName(String name)
    {
        return name.endsWith(DEFAULT_PROCESSOR_GROUP_SUFFIX)
            ? name.substring(0, name.length() - DEFAULT_PROCESSOR_GROUP_SUFFIX.length()) : name;
    }
}
