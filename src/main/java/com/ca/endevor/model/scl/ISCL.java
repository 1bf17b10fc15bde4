package com.ca.endevor.model.scl;

/**
 * A generator of the SCL statement of an action.
 */
public interface ISCL
{
    String generateSCLStatement();
}
