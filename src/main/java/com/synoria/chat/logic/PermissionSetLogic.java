/*
 * Reads and updates a user's permission value on the XMPP server through custom IQ requests in the
 * "com.synoria.permission" namespace, whose body is a JSON string. Each method registers a packet
 * collector keyed on the IQ's packet id, sends the IQ, then waits up to Smack's packet reply
 * timeout for the matching reply. A missing connection, a timeout, an error reply or an
 * XMPPException all end as null or false.
 */
package com.synoria.chat.logic;

import com.synoria.chat.utils.XmppTools;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class PermissionSetLogic {
    public  static PermissionSetLogic instance;

    private PermissionSetLogic() {

    }

    public static PermissionSetLogic getInstance() {
        if (instance == null) {
            synchronized (PermissionSetLogic.class) {
                if (instance == null) {
                    instance = new PermissionSetLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the reply's "jsonStr" property. It returns null when not connected, when no reply
     * arrives within the timeout, when the reply carries an error, or when an XMPPException is
     * thrown.
     */
    public String getPermission(long userId) {
        String value = null;
        try {
            if (XmppTools.isConnected()) {
                // The target JID is the numeric user id at the service name, for example 42
                // becomes "42@" followed by VersionDef.XMPP_SERVICE_NAME.
                final String toUserJid = userId + "@" + VersionDef.XMPP_SERVICE_NAME;
                IQ iq = new IQ() {
                    public String getChildElementXML() {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("<permission");
                        stringBuffer.append(" xmlns=\"com.synoria.permission\" action=\"getPermission\">");
                        stringBuffer.append("{\"userJid\":\"" + toUserJid + "\"}");
                        stringBuffer.append("</permission>");
                        return stringBuffer.toString();
                    }
                };
                iq.setType(IQ.Type.GET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());

                // The collector is created before sendPacket so that a fast reply cannot arrive
                // before anything is listening for its id.
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));

                SynoriaApplication.xmppConnection.sendPacket(iq);

                IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                // Stop queuing results
                collector.cancel();
                if (result == null) {
                    return null;
                } else if (result.getError() != null) {
                    return null;
                } else {
                    value = (String) result.getProperty("jsonStr");
                    return value;
                }


            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the reply's "jsonStr" property equals "succeed"; all other outcomes
     * give false.
     */
    public  boolean updatePermission(long userId, String value) {
        Debuglog.i("updatePermission", "value=" + value);
        try {
            if (XmppTools.isConnected()) {
                final String toUserJid = userId + "@" + VersionDef.XMPP_SERVICE_NAME;
                IQ iq = new IQ() {
                    public String getChildElementXML() {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("<permission");
                        stringBuffer.append(" xmlns=\"com.synoria.permission\" action=\"updatePermission\">");
                        // value is inserted as a raw JSON value without quoting, so the caller
                        // must pass valid JSON. A value of "1" yields "propValue":1, while a plain
                        // word would need its own quotes.
                        stringBuffer.append("{\"userJid\":\"" + toUserJid + "\",\"fromUserId\":" + SettingUtil.getInstance().getUserId() + ",\"propValue\":" + value + "}");
                        stringBuffer.append("</permission>");
                        return stringBuffer.toString();
                    }
                };
                iq.setType(IQ.Type.SET);
                iq.setFrom(SynoriaApplication.xmppConnection.getUser());
                Debuglog.i("id", iq.toXML());

                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));

                SynoriaApplication.xmppConnection.sendPacket(iq);

                IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                // Cancelling stops the collector from queuing further packets once the single
                // awaited reply has been taken or the wait has timed out.
                collector.cancel();
                if (result == null) {
                    return false;
                } else if (result.getError() != null) {
                    return false;
                } else {
                    String resultStr = (String) result.getProperty("jsonStr");
                    if ("succeed".equals(resultStr)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }
}
