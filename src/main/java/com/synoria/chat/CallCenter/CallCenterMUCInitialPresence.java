package com.synoria.chat.CallCenter;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The element a call-center room message carries to invite users into the room or to remove them
 * from it, e.g. &lt;x xmlns="org.jingcailvtu.callcenter/#user"&gt;&lt;invite to="12@host"&gt;
 * &lt;reason&gt;...&lt;/reason&gt;&lt;/invite&gt;&lt;delete to="13@host"/&gt;&lt;/x&gt;.
 */
public class CallCenterMUCInitialPresence implements PacketExtension {

	private final String elementName;
	private final String namespace;
	private final List<SpecialInvite> invites = new ArrayList<SpecialInvite>();
	private final List<SpecialDelete> deletes = new ArrayList<SpecialDelete>();

	public CallCenterMUCInitialPresence(String elementName, String namespace) {
		this.elementName = elementName;
		this.namespace = namespace;
	}

	public void addInvite(SpecialInvite invite) {
		invites.add(invite);
	}

	public void addDeleteMember(SpecialDelete delete) {
		deletes.add(delete);
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append('<').append(elementName).append(" xmlns=\"").append(namespace).append("\">");
		for (SpecialInvite invite : invites) {
			invite.appendXML("invite", buf);
		}
		for (SpecialDelete delete : deletes) {
			delete.appendXML("delete", buf);
		}
		buf.append("</").append(elementName).append('>');
		return buf.toString();
	}

	/** One user, with the reason told to them. */
	public abstract static class Member {
		private String to;
		private String reason;

		public void setTo(String to) {
			this.to = to;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		void appendXML(String name, StringBuilder buf) {
			buf.append('<').append(name);
			if (to != null) {
				buf.append(" to=\"").append(StringUtils.escapeForXML(to)).append('"');
			}
			if (reason == null) {
				buf.append("/>");
			} else {
				buf.append("><reason>").append(StringUtils.escapeForXML(reason)).append("</reason></")
						.append(name).append('>');
			}
		}
	}

	/** A user to invite into the room. */
	public static class SpecialInvite extends Member {
	}

	/** A user to remove from the room. */
	public static class SpecialDelete extends Member {
	}
}
