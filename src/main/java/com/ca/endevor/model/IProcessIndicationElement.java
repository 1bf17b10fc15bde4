package com.ca.endevor.model;

/**
 * A tree node that shows while a job works on it.
 */
public interface IProcessIndicationElement
{
    boolean isProcessing();

    void setProcessing(boolean processing);
}
