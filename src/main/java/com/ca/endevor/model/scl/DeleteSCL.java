package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.model.entities.Element;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is in charge to take an element, delete action options and generate the SCL statement
 * to delete an element.
 *
 * @see Element
 * @see DeleteActionOptions
 */

public class DeleteSCL extends SCL implements ISCL
{
    private static final Logger LOGGER = LogManager.getLogger(DeleteSCL.class);

    private Element fromElement;
    private DeleteActionOptions options;
    private boolean formatted;

    /**
     * This constructor generates an DeleteSCL instance used to generate an SCL statement to delete
     * an element. The parameter formatted is used to determine if the generated SCL statement must
     * be formatted or not
     * 
     * @param fromElement
     *            element to generate the SCL statement, it must have a complete set of parameters
     * @param options
     *            the delete action options
     * @param formatted
     *            boolean to determine if the SCL statement must be formatted
     */
    public DeleteSCL(Element fromElement, DeleteActionOptions options, boolean formatted)
    {
        this.fromElement = fromElement;
        this.options = options;
        this.formatted = formatted;
    }

    /**
     * Method to generate the SCL statement to delete the element, the SCL statement generated
     * depends on formatted property.
     * 
     * @return SCL statement to delete an element
     */
    @Override
    public final String generateSCLStatement()
    {
        String requestSCL = "";
        String newLine = "";

        // A formatted SCL statement has its statements separated by End Of Line characters
        if (formatted) newLine = "\n";

        // The STOPRC prefix may be empty. A formatted statement always starts with a newline.
        requestSCL = newLine + generateSTOPRC(newLine);
        // Unformatted output runs everything onto one line, e.g. "DELETE ELEMENT 'X'  FROM
        // ENVIRONMENT ...". The leading spaces on each part keep the keywords apart.
        requestSCL += "DELETE ELEMENT '" + fromElement.getName() + "'"
            + newLine;
        // The environment, system, subsystem and stage of the element must all be set.
        requestSCL += "  FROM ENVIRONMENT '" + fromElement
            .getEnvironment().getName()
            + "' SYSTEM '" + fromElement
                .getSystem().getName() + "'"
            + " SUBSYSTEM '" + fromElement
                .getSubsystem().getName() + "'"
            + newLine;
        requestSCL += "    TYP '" + fromElement.getTypeName()
            + "' STAGE NUM " + fromElement
                .getStage().getSequenceNumberAsString()
            + newLine;
        // OPTIONS is always emitted, even when no option follows it.
        requestSCL += "  OPTIONS";
        if (!options.getCcid().isEmpty()) {
            // A value containing a single quote is wrapped in double quotes instead, so the quote
            // does not end the string.
            if (options.getCcid().contains("'")) {
                requestSCL += " CCID \"" + options.getCcid() + "\"";
            }
            else {
                requestSCL += " CCID '" + options.getCcid() + "'";
            }
        }
        if (!options.getComment().isEmpty()) {
            if (options.getComment().contains("'")) {
                requestSCL += " COMMENTS \"" + options.getComment() + "\"";
            }
            else {
                requestSCL += " COMMENTS '" + options.getComment() + "'";
            }

        }
        if (options.isOverrideSignout()) {
            requestSCL += " OVERRIDE SIGNOUT";
        }
        // Every statement ends with " .", e.g. "  OPTIONS OVERRIDE SIGNOUT\n .\n" when formatted.
        requestSCL += newLine + " ." + newLine;

        LOGGER.debug("Request SCL :" + requestSCL);

        return requestSCL;
    }

}
