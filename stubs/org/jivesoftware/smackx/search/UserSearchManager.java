// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.search.UserSearchManager, user search (XEP-0055 with data forms).
package org.jivesoftware.smackx.search;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.SyncPacketSend;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;

public class UserSearchManager {

    public static final String NAMESPACE = "jabber:iq:search";

    private final XMPPConnection connection;

    public UserSearchManager(XMPPConnection connection) {
        this.connection = connection;
    }

    /** Asks the search service for its search form. */
    public Form getSearchForm(String searchService) throws XMPPException {
        DefaultPacketExtension x = query(searchService, IQ.Type.GET, "");
        return Form.getFormFrom(x);
    }

    /** Submits the answered form to the search service and returns the rows found. */
    public ReportedData getSearchResults(Form searchForm, String searchService) throws XMPPException {
        return ReportedData.getReportedDataFrom(query(searchService, IQ.Type.SET, searchForm.toXML()));
    }

    private DefaultPacketExtension query(String service, IQ.Type type, final String content) throws XMPPException {
        IQ request = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns=\"" + NAMESPACE + "\">" + content + "</query>";
            }
        };
        request.setType(type);
        request.setTo(service);
        Packet reply = SyncPacketSend.getReply(connection, request);
        DefaultPacketExtension query = reply instanceof PacketParserUtils.UnparsedIQ ? ((PacketParserUtils.UnparsedIQ) reply).getChild() : null;
        if (query != null) {
            for (DefaultPacketExtension child : query.getChildren()) {
                if ("x".equals(child.getElementName()) && Form.NAMESPACE.equals(child.getNamespace())) {
                    return child;
                }
            }
        }
        throw new XMPPException("The search service answered without a data form.");
    }
}
