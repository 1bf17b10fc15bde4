/*
 * Holds the choices of a move on top of the CCID, comment and signout options that every action
 * shares: sync, history, deletion at the source, keeping the signout and whom to sign out to, and
 * acknowledging element jumps. Each field is plain state read and written through its own accessor
 * pair, with no checks between fields.
 */
package com.ca.endevor.element.actionopts;

/**
 * The options of a move.
 */
public class MoveActionOptions extends ActionOption
{
    private boolean sync;
    private boolean moveWithHistory;
    /**
     * Starts true, while every other flag here starts false.
     */
    private boolean deleteFromElement = true;
    private boolean retainSignout;
    private String signoutTo = ""; //$NON-NLS-1$
    private boolean ackElemJump;

    public boolean isSync()
    {
        return sync;
    }

    public void setSync(boolean sync)
    {
        this.sync = sync;
    }

    public boolean isMoveWithHistory()
    {
        return moveWithHistory;
    }

    public void setMoveWithHistory(boolean moveWithHistory)
    {
        this.moveWithHistory = moveWithHistory;
    }

    public boolean isDeleteFromElement()
    {
        return deleteFromElement;
    }

    public void setDeleteFromElement(boolean deleteFromElement)
    {
        this.deleteFromElement = deleteFromElement;
    }

    public boolean isRetainSignout()
    {
        return retainSignout;
    }

    public void setRetainSignout(boolean retainSignout)
    {
        this.retainSignout = retainSignout;
    }

    public String getSignoutTo()
    {
        return signoutTo;
    }

    public void setSignoutTo(String signoutTo)
    {
        // Null is stored as the empty string and other values are trimmed, so together with the
        // empty default getSignoutTo never returns null.
        this.signoutTo = signoutTo == null ? "" : signoutTo.trim(); //$NON-NLS-1$
    }

    public boolean isAckElemJump()
    {
        return ackElemJump;
    }

    public void setAckElemJump(boolean ackElemJump)
    {
        this.ackElemJump = ackElemJump;
    }
}
