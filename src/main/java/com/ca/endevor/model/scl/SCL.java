package com.ca.endevor.model.scl;

import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class has the generic methods and properties used to generate an SCL statement for an action
 * in an element. 
 */

public abstract class SCL
{
    /**
     * This method returns the value to set to the STOPRC field in Endevor
     * 
     * @param newLine
     *            line separator appended after the statement
     * @return SCL statement to STOPRC
     */
    public final String generateSTOPRC(String newLine)
    {
    	IPreferenceStore store =
			    UIPlugin.getDefault().getPreferenceStore();
    	
    	// An empty preference means no SET STOPRC statement at all. A value of "8" gives "SET
    	// STOPRC 8 . " followed by newLine.
    	String stopRCvalue = store.getString("pref_generate_stoprc");
    	if (stopRCvalue != null && !stopRCvalue.isEmpty()) {
    		return "SET STOPRC " + stopRCvalue + " . " + newLine;
    	}
    	else {
    		return "";
    	}

    }

}
