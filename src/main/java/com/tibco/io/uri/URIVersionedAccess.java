package com.tibco.io.uri;

import java.io.OutputStream;

/**
 * Adds check-out, check-in and undo of check-out to URIVersioning, with int result codes for
 * check-out and undo. Codes reuse values across operations, so UNCHECKOUT_FAILED and
 * CHECKIN_ERR_INACCESSIBLE are both 1 and a code means something only for its own call.
 */
public interface URIVersionedAccess extends URIVersioning
{
    public final static int CHECKOUT_OK = 0;
    public final static int CHECKOUT_ERR_CHECKED_OUT = 1;
    public final static int CHECKOUT_ERR_OLDER_VERSION = 2;
    public final static int CHECKOUT_FAILED = 3;

    public final static int CHECKIN_OK = 0;

    public final static int UNCHECKOUT_OK = 0;
    public final static int UNCHECKOUT_FAILED = 1;
    public final static int CHECKIN_ERR_INACCESSIBLE = 1;
    public final static int CHECKIN_ERR_CONFLICTS = 2;

    abstract public int checkoutItem() throws Exception;

    /**
     * Check-in hands back an output stream instead of a result code.
     */
    abstract public OutputStream checkinItem() throws Exception;

    abstract public int uncheckoutItem() throws Exception;

    abstract public boolean isCheckedOut();
}
