package com.ca.endevor.element.actionopts;

/**
 * How an add runs: as the user started it, or after a merge, which synchronizes the element.
 */
public enum AddStyle
{
    DEFAULT, AFTER_MERGE
}
