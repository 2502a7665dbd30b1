// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.provider.IQProvider.
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * Turns the child element of an incoming iq into an IQ object. It is called with the parser on
 * the child's start tag; the connection fills in id, type, to and from afterwards.
 */
public interface IQProvider {

    IQ parseIQ(XmlPullParser parser) throws Exception;
}
