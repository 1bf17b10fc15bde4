package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.model.entities.Element;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is in charge to take an element, move action options and generate the SCL statement to
 * move an element.
 *
 * @see Element
 * @see MoveActionOptions
 */

public class MoveSCL extends SCL implements ISCL
{
    private static final Logger LOGGER = LogManager.getLogger(MoveSCL.class);

    private Element fromElement;
    private MoveActionOptions options;
    private boolean formatted;

    /**
     * This constructor generates an MoveSCL instance used to generate an SCL statement to move
     * an element. The parameter formatted is used to determine if the generated SCL statement must
     * be formatted or not
     * 
     * @param fromElement
     *            element to generate the SCL statement, it must have a complete set of parameters
     * @param options
     *            the move action options
     * @param formatted
     *            boolean to determine if the SCL statement must be formatted
     */
    public MoveSCL(Element fromElement, MoveActionOptions options, boolean formatted)
    {
        this.fromElement = fromElement;
        this.options = options;
        this.formatted = formatted;
    }

    /**
     * Method to generate the SCL statement to move the element, the SCL statement generated
     * depends on formatted property.
     * 
     * @return SCL statement to move an element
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
        requestSCL += "MOVE ELEMENT '" + fromElement.getName() + "'"
            + newLine;
        // The environment, system, subsystem and stage of the element must all be set.
        requestSCL += "  FROM ENVIRONMENT '" + fromElement
            .getEnvironment().getName()
            + "' SYSTEM '" + fromElement
                .getSystem().getName() + "'"
            + " SUBSYSTEM '" + fromElement
                .getSubsystem().getName() + "'"
            + newLine;
        requestSCL += "    TYPE '" + fromElement.getTypeName()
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

        if (options.isSync()) {
            requestSCL += " SYNCHRONIZE";
        }
        if (options.isMoveWithHistory()) {
            requestSCL += " WITH HISTORY";
        }
        // The flag is inverted: keeping the source element is what adds BYPASS ELEMENT DELETE.
        if (!options.isDeleteFromElement()) {
            requestSCL += " BYPASS ELEMENT DELETE";
        }
        if (options.isRetainSignout()) {
            requestSCL += " RETAIN SIGNOUT";
        }
        // RETAIN SIGNOUT takes precedence, so SIGNOUT TO is only written when retain is off and a
        // user is given. The user is uppercased and left unquoted.
        if (!options.isRetainSignout() && options.getSignoutTo()
            .length() > 0) {
            requestSCL += " SIGNOUT TO "
                + options.getSignoutTo().toUpperCase();
        }
        if (options.isAckElemJump()) {
            requestSCL += " JUMP";
        }

        // Every statement ends with " .", after the last option.
        requestSCL += newLine + " ." + newLine;

        LOGGER.debug("Request SCL :" + requestSCL);

        return requestSCL;
    }

}
