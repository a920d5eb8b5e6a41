// Stand-in for Rong IM's io.rong.imlib.model.MessageContent (Rong IM SDK): the body of a message,
// sent to the replacement server as JSON under its object name (e.g. "RC:TxtMsg").
package io.rong.imlib.model;

public abstract class MessageContent {

    /** The kind of message on the wire. */
    public abstract String getObjectName();

    /** The content as JSON bytes (UTF-8). */
    public abstract byte[] encode();
}
