package com.ca.endevor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * How a project was searched: in the repository or inside another project's map, and there which
 * element names it looks for.
 */
public class SearchInfo
{
    private boolean searchRepository = true;
    private String elementListAsString = ""; //$NON-NLS-1$
    private List<String> elementList = new ArrayList<String>();

    public void setSearchRepository(boolean searchRepository)
    {
        this.searchRepository = searchRepository;
    }

    public String getElementListAsString()
    {
        return elementListAsString;
    }

    public void updateElementListAsString(String elements)
    {
        elementListAsString = elements;
    }

    /**
     * @return the element names that a search in a project's map looks for, empty for any
     */
    public List<String> getElementList()
    {
        return elementList;
    }

    /**
     * Keeps the element names that a search in a project's map looks for.
     */
    public void findProjectViewElementsList(List<String> names)
    {
        elementList = new ArrayList<String>();
        for (String name : names) {
            if (!name.isEmpty()) {
                elementList.add(name.toUpperCase());
            }
        }
    }
}
