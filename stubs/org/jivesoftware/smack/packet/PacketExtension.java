// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.packet.PacketExtension.
package org.jivesoftware.smack.packet;

/** A child element of a stanza, in its own namespace. */
public interface PacketExtension {

    String getElementName();

    String getNamespace();

    String toXML();
}
