package com.ca.endevor.element.actionopts;

/**
 * The options of a delete: those of every action.
 */
public class DeleteActionOptions extends ActionOption
{
}
