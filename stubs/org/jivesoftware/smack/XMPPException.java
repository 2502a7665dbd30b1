// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.XMPPException.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.XMPPError;

public class XMPPException extends Exception {

    private XMPPError error;

    public XMPPException() {
        super();
    }

    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(Throwable cause) {
        super(cause);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }

    public XMPPException(XMPPError error) {
        super();
        this.error = error;
    }

    public XMPPException(String message, XMPPError error) {
        super(message);
        this.error = error;
    }

    /** The stanza error that caused this, or null. */
    public XMPPError getXMPPError() {
        return error;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (message == null && error != null) {
            return error.toString();
        }
        return message;
    }
}
