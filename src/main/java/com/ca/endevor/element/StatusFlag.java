package com.ca.endevor.element;

/**
 * A state of a local file mapped to an element.
 */
public enum StatusFlag
{
    /** The element changed on the server since the file was retrieved or added. */
    NOT_SYNCHRONIZED
}
